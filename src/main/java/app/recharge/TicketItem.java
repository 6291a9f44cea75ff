package app.recharge;

/**
 * One row of the ticket history list.
 */
public class TicketItem {
    private final String ticketRef, ticketCode, sender, title, number, fromCity, toCity, travelDate, outDate, note, details, updateDate, time, serviceName;
    private final int status, serviceId;

    public TicketItem(String ticketRef, String ticketCode, String sender, String title, String number, String fromCity, String toCity, String travelDate, String outDate, String note, String details, String updateDate, String time, int status, int serviceId, String serviceName) {
        this.ticketRef = ticketRef;
        this.ticketCode = ticketCode;
        this.sender = sender;
        this.title = title;
        this.number = number;
        this.fromCity = fromCity;
        this.toCity = toCity;
        this.travelDate = travelDate;
        this.outDate = outDate;
        this.note = note;
        this.details = details;
        this.updateDate = updateDate;
        this.time = time;
        this.status = status;
        this.serviceId = serviceId;
        this.serviceName = serviceName;
    }

    public String getTicketRef() {
        return ticketRef;
    }

    public String getTicketCode() {
        return ticketCode;
    }

    public String getSender() {
        return sender;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public String getFromCity() {
        return fromCity;
    }

    public String getToCity() {
        return toCity;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public String getOutDate() {
        return outDate;
    }

    public String getNote() {
        return note;
    }

    public String getDetails() {
        return details;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public int getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }
}
