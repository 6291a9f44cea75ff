package app.recharge;

/**
 * A complaint of the complaint list: its id, title, first message, date shown, the staff member
 * who answered and its status (1 Open, 2 Answered, 3 In progress, 4 On hold, 5 Close).
 */
public class Complain {
    private final String complainId;
    private final String subject;
    private final String message;
    private final String time;
    private final String staff;
    private final int status;

    public Complain(String complainId, String subject, String message, String time, String staff, int status) {
        this.complainId = complainId;
        this.subject = subject;
        this.message = message;
        this.time = time;
        this.staff = staff;
        this.status = status;
    }

    public String getComplainId() {
        return complainId;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getStaff() {
        return staff;
    }

    public int getStatus() {
        return status;
    }
}
