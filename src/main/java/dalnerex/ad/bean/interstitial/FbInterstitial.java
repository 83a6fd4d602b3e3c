/*
 * An interstitial source that only passes its unit id to InterstitialSource.
 */
package dalnerex.ad.bean.interstitial;

import onetap.easy.InterstitialSource;

/**
 * Facebook Audience Network interstitial.
 */
public class FbInterstitial extends InterstitialSource {
    public FbInterstitial(String id) {
        super(id);
    }
}
