package app.recharge;

/**
 * One bank account the user can pay into, as AccountInfoActivity reads it from /getAccounts.
 */
public class AccountItem {
    private final String name;
    private final String number;
    private final String bankName;

    public AccountItem(String name, String number, String bankName) {
        this.name = name;
        this.number = number;
        this.bankName = bankName;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getBankName() {
        return bankName;
    }
}
