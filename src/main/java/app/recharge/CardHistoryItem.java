package app.recharge;

/**
 * One row of the prepaid card history list.
 */
public class CardHistoryItem {
    private final String sl, posId, sender, brand, title, amount, cost, balance, pin, buyDate, exDate, updateTime, ip, use;
    private final int cardId;

    public CardHistoryItem(String sl, String posId, String sender, String brand, String title, String amount, String cost, String balance, String pin, String buyDate, String exDate, String updateTime, String ip, String use, int cardId) {
        this.sl = sl;
        this.posId = posId;
        this.sender = sender;
        this.brand = brand;
        this.title = title;
        this.amount = amount;
        this.cost = cost;
        this.balance = balance;
        this.pin = pin;
        this.buyDate = buyDate;
        this.exDate = exDate;
        this.updateTime = updateTime;
        this.ip = ip;
        this.use = use;
        this.cardId = cardId;
    }

    public String getSl() {
        return sl;
    }

    public String getPosId() {
        return posId;
    }

    public String getSender() {
        return sender;
    }

    public String getBrand() {
        return brand;
    }

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    public String getCost() {
        return cost;
    }

    public String getBalance() {
        return balance;
    }

    public String getPin() {
        return pin;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public String getExDate() {
        return exDate;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getIp() {
        return ip;
    }

    public String getUse() {
        return use;
    }

    public int getCardId() {
        return cardId;
    }
}
