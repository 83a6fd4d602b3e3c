/*
 * A native source whose display fields are all set later through NativeSource's setters.
 */
package onetap.easy;

/**
 * A native ad served straight from its config fields.
 */
public class DirectNative extends NativeSource {
    public DirectNative(String id) {
        super(id);
    }
}
