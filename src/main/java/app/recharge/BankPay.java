package app.recharge;

/**
 * One bank payment request the user made (PaymentReqActivity), as BankPayAdapter shows it; status
 * 0 is pending, 4 complete and 5 cancelled.
 */
public class BankPay {
    private final String amount;
    private final String bankNumber;
    private final String imagePath;
    private final String transaction;
    private final String size;
    private final String submitDate;
    private final String shortName;
    private final int status;

    public BankPay(String amount, String bankNumber, String imagePath, String transaction, String size,
            String submitDate, String shortName, int status) {
        this.amount = amount;
        this.bankNumber = bankNumber;
        this.imagePath = imagePath;
        this.transaction = transaction;
        this.size = size;
        this.submitDate = submitDate;
        this.shortName = shortName;
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public String getBankNumber() {
        return bankNumber;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getTransaction() {
        return transaction;
    }

    public String getSize() {
        return size;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public String getShortName() {
        return shortName;
    }

    public int getStatus() {
        return status;
    }
}
