package app.recharge;

/**
 * One balance move (transfer, return or refund) in a reseller's payment history.
 */
public class Transaction {
    private final String amount, balance, time, note, type;

    public Transaction(String amount, String balance, String time, String note, String type) {
        this.amount = amount;
        this.balance = balance;
        this.time = time;
        this.note = note;
        this.type = type;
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
