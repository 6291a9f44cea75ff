package app.recharge;

public class VoicePackItem {
    private String amount;
    private String offer;
    private String cost;

    public VoicePackItem(String amount, String offer, String cost) {
        this.amount = amount;
        this.offer = offer;
        this.cost = cost;
    }

    public String getAmount() {
        return amount;
    }

    public String getOffer() {
        return offer;
    }

    public String getCost() {
        return cost;
    }
}
