/*
 * A rewarded-interstitial source that uses the in-reward loaded and reward message ids but reuses
 * the interstitial closed id, so screens handle its close like an interstitial's.
 */
package onetap.easy;

import appli.tap.one.easyy.R;

/**
 * The AdMob rewarded interstitial: a show gives the reward, then closes like an interstitial.
 */
public class AmAd extends AdSource {
    public AmAd(String id) {
        super(id, R.id.msg_ad_in_reward_loaded, R.id.msg_ad_in_reward_reward,
                R.id.msg_ad_interstitial_closed);
    }
}
