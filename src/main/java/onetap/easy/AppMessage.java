/*
 * An immutable pair of a message id and an optional payload, sent through the app's sendMessage.
 */
package onetap.easy;

/**
 * A message for the app: an id from R.id and an optional object.
 */
public class AppMessage {
    private final int what;
    private final Object obj;

    /**
     * The payload may be null; for the expiry message it is the expiry time as a Long.
     */
    public AppMessage(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }

    public int what() {
        return what;
    }

    public Object obj() {
        return obj;
    }
}
