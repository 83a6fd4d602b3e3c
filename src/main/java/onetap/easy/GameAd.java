/*
 * A game source that gives AdSource the interstitial loaded and closed ids and 0 for the reward
 * id.
 */
package onetap.easy;

import appli.tap.one.easyy.R;

/**
 * A game ad, shown and closed like an interstitial.
 */
public class GameAd extends AdSource {
    public GameAd(String id) {
        super(id, R.id.msg_ad_interstitial_loaded, 0, R.id.msg_ad_interstitial_closed);
    }
}
