package app.recharge;

/**
 * One entry of the account's access log: where from, when, what happened and with what.
 */
public class AccessLogItem {
    private final String ip;
    private final String time;
    private final String event;
    private final String activity;

    public AccessLogItem(String ip, String time, String event, String activity) {
        this.ip = ip;
        this.time = time;
        this.event = event;
        this.activity = activity;
    }

    public String getIp() {
        return ip;
    }

    public String getTime() {
        return time;
    }

    public String getEvent() {
        return event;
    }

    public String getActivity() {
        return activity;
    }
}
