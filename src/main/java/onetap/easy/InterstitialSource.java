/*
 * Base of the full-screen sources, giving the interstitial loaded and closed ids and 0 for the
 * reward id.
 */
package onetap.easy;

import appli.tap.one.easyy.R;

/**
 * The full-screen interstitial kind.
 */
public abstract class InterstitialSource extends AdSource {
    /**
     * Protected so that subclass constructors can set it; it stays null unless one does.
     */
    protected String url;
    private boolean big;

    protected InterstitialSource(String id) {
        super(id, R.id.msg_ad_interstitial_loaded, 0, R.id.msg_ad_interstitial_closed);
    }

    public void setBig(boolean big) {
        this.big = big;
    }
}
