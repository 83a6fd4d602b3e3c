/*
 * A native source that adds nothing to NativeSource beyond its id.
 */
package onetap.easy;

/**
 * Facebook Audience Network native ad.
 */
public class FbNative extends NativeSource {
    public FbNative(String id) {
        super(id);
    }
}
