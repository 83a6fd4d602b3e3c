/*
 * A banner source that passes its id and description unchanged to BannerSource.
 */
package onetap.easy;

/**
 * Pangle banner.
 */
public class PangleBanner extends BannerSource {
    public PangleBanner(String id, String description) {
        super(id, description);
    }
}
