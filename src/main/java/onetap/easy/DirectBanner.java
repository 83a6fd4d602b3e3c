/*
 * A banner source that gets its image url from the constructor and has no description.
 */
package onetap.easy;

/**
 * A banner served straight from its image url.
 */
public class DirectBanner extends BannerSource {
    public DirectBanner(String id, String url) {
        super(id, null);
        this.url = url;
    }
}
