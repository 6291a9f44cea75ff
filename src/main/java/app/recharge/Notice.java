package app.recharge;

/**
 * A row of the notice table: TIME, SUBJECT, MESSAGE, NOTICE_ID and NOTICE_STATUS ("0" = unread).
 */
public class Notice {
    private final String time;
    private final String subject;
    private final String message;
    private final String noticeId;
    private final String status;

    public Notice(String time, String subject, String message, String noticeId, String status) {
        this.time = time;
        this.subject = subject;
        this.message = message;
        this.noticeId = noticeId;
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getStatus() {
        return status;
    }
}
