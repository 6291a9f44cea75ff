package app.recharge;

/**
 * One row of the bill payment history.
 */
public class BillItem {
    private final String referId, posId, sender, provider, amount, cost, balance, transactionId, time,
            accountId, accountName, area, billNo, updateTime, ipAddress, serviceName;
    private final int status, serviceId;

    public BillItem(String referId, String posId, String sender, String provider, String amount, String cost,
            String balance, String transactionId, String time, String accountId, String accountName, String area,
            String billNo, String updateTime, String ipAddress, int status, String serviceName, int serviceId) {
        this.referId = referId;
        this.posId = posId;
        this.sender = sender;
        this.provider = provider;
        this.amount = amount;
        this.cost = cost;
        this.balance = balance;
        this.transactionId = transactionId;
        this.time = time;
        this.accountId = accountId;
        this.accountName = accountName;
        this.area = area;
        this.billNo = billNo;
        this.updateTime = updateTime;
        this.ipAddress = ipAddress;
        this.status = status;
        this.serviceName = serviceName;
        this.serviceId = serviceId;
    }

    public String getReferId() {
        return referId;
    }

    public String getPosId() {
        return posId;
    }

    public String getSender() {
        return sender;
    }

    public String getProvider() {
        return provider;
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

    public String getTransactionId() {
        return transactionId;
    }

    public String getTime() {
        return time;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getArea() {
        return area;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getStatus() {
        return status;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getServiceId() {
        return serviceId;
    }
}
