package app.recharge;

/**
 * One row of the recharge history list.
 */
public class RechargeItem {
    private final String referId, userId, senderName, number, amount, cost, balance, trxId, productName, serviceName, customerName, countryId, countryName, operatorId, categoryId, requestTime, updateTime, time, ipAddress;
    private final int status, serviceId;

    public RechargeItem(String referId, String userId, String senderName, String number, String amount, String cost, String balance, String trxId, String productName, String serviceName, String customerName, String countryId, String countryName, String operatorId, String categoryId, String requestTime, String updateTime, String time, String ipAddress, int status, int serviceId) {
        this.referId = referId;
        this.userId = userId;
        this.senderName = senderName;
        this.number = number;
        this.amount = amount;
        this.cost = cost;
        this.balance = balance;
        this.trxId = trxId;
        this.productName = productName;
        this.serviceName = serviceName;
        this.customerName = customerName;
        this.countryId = countryId;
        this.countryName = countryName;
        this.operatorId = operatorId;
        this.categoryId = categoryId;
        this.requestTime = requestTime;
        this.updateTime = updateTime;
        this.time = time;
        this.ipAddress = ipAddress;
        this.status = status;
        this.serviceId = serviceId;
    }

    public String getReferId() {
        return referId;
    }

    public String getUserId() {
        return userId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getNumber() {
        return number;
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

    public String getTrxId() {
        return trxId;
    }

    public String getProductName() {
        return productName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getTime() {
        return time;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getStatus() {
        return status;
    }

    public int getServiceId() {
        return serviceId;
    }
}
