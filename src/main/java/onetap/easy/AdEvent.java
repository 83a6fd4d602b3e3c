/*
 * An app message whose object is always a scene name, read back as a String.
 */
package onetap.easy;

/**
 * An ad event: the message id and, as its object, the name of the ad scene it concerns.
 */
public class AdEvent extends AppMessage {
    public AdEvent(int what, String sceneName) {
        super(what, sceneName);
    }
}
