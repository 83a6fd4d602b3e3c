/*
 * A banner source that passes its id and description unchanged to BannerSource.
 */
package onetap.easy;

/**
 * AdMob banner.
 */
public class AmBanner extends BannerSource {
    public AmBanner(String id, String description) {
        super(id, description);
    }
}
