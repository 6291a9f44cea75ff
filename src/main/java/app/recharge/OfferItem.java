package app.recharge;

/**
 * One offer of the offer list: the country code names the flag, the operator is what the row
 * shows as its country line.
 */
public class OfferItem {
    private final String countryCode;
    private final String country;
    private final String offerName;
    private final String amount;
    private final String discount;

    public OfferItem(String countryCode, String country, String offerName, String amount, String discount) {
        this.countryCode = countryCode;
        this.country = country;
        this.offerName = offerName;
        this.amount = amount;
        this.discount = discount;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountry() {
        return country;
    }

    public String getOfferName() {
        return offerName;
    }

    public String getAmount() {
        return amount;
    }

    public String getDiscount() {
        return discount;
    }
}
