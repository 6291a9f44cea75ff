package app.recharge;

/**
 * One row of the received balance history.
 */
public class PaymentItem {
    private final String addedBy, amount, balance, time, note, type;

    public PaymentItem(String addedBy, String amount, String balance, String time, String note, String type) {
        this.addedBy = addedBy;
        this.amount = amount;
        this.balance = balance;
        this.time = time;
        this.note = note;
        this.type = type;
    }

    public String getAddedBy() {
        return addedBy;
    }

    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }

    public String getTime() {
        return time;
    }

    public String getNote() {
        return note;
    }

    public String getType() {
        return type;
    }
}
