/*
 * A banner source that passes its id and description unchanged to BannerSource.
 */
package onetap.easy;

/**
 * MoPub banner.
 */
public class MpBanner extends BannerSource {
    public MpBanner(String id, String description) {
        super(id, description);
    }
}
