/*
 * An interstitial source that adds nothing to InterstitialSource beyond its id.
 */
package onetap.easy;

/**
 * Pangle interstitial.
 */
public class PangleInterstitial extends InterstitialSource {
    public PangleInterstitial(String id) {
        super(id);
    }
}
