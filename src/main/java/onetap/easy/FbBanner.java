/*
 * A banner source that passes its id and description unchanged to BannerSource.
 */
package onetap.easy;

/**
 * Facebook Audience Network banner.
 */
public class FbBanner extends BannerSource {
    public FbBanner(String id, String description) {
        super(id, description);
    }
}
