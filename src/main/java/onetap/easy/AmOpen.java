/*
 * An app-open source that adds nothing to OpenSource beyond its id.
 */
package onetap.easy;

/**
 * AdMob app-open ad.
 */
public class AmOpen extends OpenSource {
    public AmOpen(String id) {
        super(id);
    }
}
