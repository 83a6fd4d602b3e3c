/*
 * An immutable id and data pair that a screen receives as a message.
 */
package onetap.easy;

/**
 * A message as a screen receives it: the id from R.id and its data.
 */
public class MessageEvent {
    private final int id;
    private final Object data;

    /**
     * The data may be null when a message carries only an id.
     */
    public MessageEvent(int id, Object data) {
        this.id = id;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public Object getData() {
        return data;
    }
}
