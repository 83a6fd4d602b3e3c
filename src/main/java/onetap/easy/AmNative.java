/*
 * A native source that adds nothing to NativeSource beyond its id.
 */
package onetap.easy;

/**
 * AdMob native ad.
 */
public class AmNative extends NativeSource {
    public AmNative(String id) {
        super(id);
    }
}
