package app.recharge;

/**
 * One row of the SMS history list.
 */
public class SmsHistoryItem {
    private final String sender, senderName, receiver, senderId, sms, cost, time, sendTime, ip, service;
    private final int status, serviceId;
    private boolean read;

    public SmsHistoryItem(String sender, String senderName, String receiver, String senderId, String sms,
            String cost, String time, String sendTime, String ip, int status, String service, int serviceId) {
        this.sender = sender;
        this.senderName = senderName;
        this.receiver = receiver;
        this.senderId = senderId;
        this.sms = sms;
        this.cost = cost;
        this.time = time;
        this.sendTime = sendTime;
        this.ip = ip;
        this.status = status;
        this.service = service;
        this.serviceId = serviceId;
    }

    public String getNumber() {
        return receiver;
    }

    public String getCost() {
        return cost;
    }

    public String getMessage() {
        return sms;
    }

    public int getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getOperator() {
        return service;
    }

    public int getId() {
        return serviceId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSender() {
        return sender;
    }

    public String getDate() {
        return sendTime;
    }

    public String getIp() {
        return ip;
    }

    public void markAsRead() {
        read = true;
    }
}
