/*
 * Holds one balance card record as fourteen strings and two ints, set once through the constructor
 * and read back through getters. There are no setters, so a card keeps the values it was built
 * with. The history adapter reads these values to fill list rows, the details dialog, the printed
 * receipt and the shared text.
 */
package app.recharge;

public class BalanceCard {
    private String name, brand, status, createDate, statusText, cost, amount, number, serial, referId, id, useTime, posId, pin;
    private int quantity, expiryDays;

    /**
     * The parameter order differs from the field order: statusText comes fifth, and quantity comes
     * before pin. Callers must follow this constructor's order, or values land in the wrong field
     * without any compile error, since most parameters are Strings. Money-like values such as cost
     * and amount are kept as given, with no parsing or checks.
     */
    public BalanceCard(String name, String brand, String status, String createDate, String statusText,
            String cost, String amount, String number, String serial, String referId, String id,
            String useTime, String posId, int quantity, String pin, int expiryDays) {
        this.name = name;
        this.brand = brand;
        this.status = status;
        this.createDate = createDate;
        this.cost = cost;
        this.amount = amount;
        this.number = number;
        this.serial = serial;
        this.statusText = statusText;
        this.referId = referId;
        this.id = id;
        this.useTime = useTime;
        this.posId = posId;
        this.quantity = quantity;
        this.pin = pin;
        this.expiryDays = expiryDays;
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public String getStatus() {
        return status;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getCost() {
        return cost;
    }

    public String getAmount() {
        return amount;
    }

    public String getSerial() {
        return serial;
    }

    public String getNumber() {
        return number;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getReferId() {
        return referId;
    }

    public String getId() {
        return id;
    }

    public String getUseTime() {
        return useTime;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getPin() {
        return pin;
    }

    public int getExpiryDays() {
        return expiryDays;
    }

    public String getPosId() {
        return posId;
    }
}
