package app.recharge;

/**
 * One row of the own payment (transfer) history.
 */
public class PaymentHistoryItem {
    private final String addedTo, payAmount, payBalance, payTime, payNote, status;

    public PaymentHistoryItem(String addedTo, String payAmount, String payBalance, String payTime, String payNote, String status) {
        this.addedTo = addedTo;
        this.payAmount = payAmount;
        this.payBalance = payBalance;
        this.payTime = payTime;
        this.payNote = payNote;
        this.status = status;
    }

    public String getAddedTo() {
        return addedTo;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public String getPayBalance() {
        return payBalance;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getPayNote() {
        return payNote;
    }

    public String getStatus() {
        return status;
    }
}
