/*
 * An interstitial source that only passes its unit id to InterstitialSource.
 */
package dalnerex.ad.bean.interstitial;

import onetap.easy.InterstitialSource;

/**
 * AdMob interstitial.
 */
public class AmInterstitial extends InterstitialSource {
    public AmInterstitial(String id) {
        super(id);
    }
}
