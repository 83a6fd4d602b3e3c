/*
 * A native source that adds nothing to NativeSource beyond its id.
 */
package onetap.easy;

/**
 * MoPub native ad.
 */
public class MpNative extends NativeSource {
    public MpNative(String id) {
        super(id);
    }
}
