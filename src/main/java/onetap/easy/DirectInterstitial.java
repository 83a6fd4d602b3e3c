/*
 * An interstitial source that gets its image url from the constructor.
 */
package onetap.easy;

/**
 * An interstitial served straight from its image url.
 */
public class DirectInterstitial extends InterstitialSource {
    public DirectInterstitial(String id, String url) {
        super(id);
        this.url = url;
    }
}
