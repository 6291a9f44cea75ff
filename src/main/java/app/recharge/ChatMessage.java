package app.recharge;

/**
 * One message of a complaint thread; side is the server's position ("right" for the staff's
 * replies).
 */
public class ChatMessage {
    private final String sender;
    private final String time;
    private final String message;
    private final String side;

    public ChatMessage(String sender, String time, String message, String side) {
        this.sender = sender;
        this.time = time;
        this.message = message;
        this.side = side;
    }

    public String getSender() {
        return sender;
    }

    public String getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    public String getSide() {
        return side;
    }
}
