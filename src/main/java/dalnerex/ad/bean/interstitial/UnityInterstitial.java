/*
 * An interstitial source that only passes its unit id to InterstitialSource.
 */
package dalnerex.ad.bean.interstitial;

import onetap.easy.InterstitialSource;

/**
 * Unity Ads interstitial.
 */
public class UnityInterstitial extends InterstitialSource {
    public UnityInterstitial(String id) {
        super(id);
    }
}
