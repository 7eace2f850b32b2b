package models;

/**
 * One row of the messages page: a stored message, or an ad placeholder whose fields are all "admob".
 */
public class MessageItem {
    public final String sender;
    public final String text;
    public final String time;
    public final int id;

    public MessageItem(String sender, String text, String time, int id) {
        this.sender = sender;
        this.text = text;
        this.time = time;
        this.id = id;
    }
}
