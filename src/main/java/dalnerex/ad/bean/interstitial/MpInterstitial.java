/*
 * An interstitial source that only passes its unit id to InterstitialSource.
 */
package dalnerex.ad.bean.interstitial;

import onetap.easy.InterstitialSource;

/**
 * MoPub interstitial.
 */
public class MpInterstitial extends InterstitialSource {
    public MpInterstitial(String id) {
        super(id);
    }
}
