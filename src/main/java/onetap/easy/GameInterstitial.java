/*
 * An interstitial source that gets its page url from the constructor.
 */
package onetap.easy;

/**
 * An interstitial showing the game page at its url.
 */
public class GameInterstitial extends InterstitialSource {
    public GameInterstitial(String id, String url) {
        super(id);
        this.url = url;
    }
}
