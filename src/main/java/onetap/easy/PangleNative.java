/*
 * A native source that adds nothing to NativeSource beyond its id.
 */
package onetap.easy;

/**
 * Pangle native ad.
 */
public class PangleNative extends NativeSource {
    public PangleNative(String id) {
        super(id);
    }
}
