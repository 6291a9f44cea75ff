package app.recharge;

public class AmountPack {
    private String amount;
    private String offer;

    public AmountPack(String amount, String offer) {
        this.amount = amount;
        this.offer = offer;
    }

    public String getAmount() {
        return amount;
    }

    public String getOffer() {
        return offer;
    }
}
