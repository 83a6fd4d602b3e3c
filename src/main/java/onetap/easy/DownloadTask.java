/*
 * Base of the rewarded sources, giving all three unlock message ids so that a show can report a
 * reward before its close.
 */
package onetap.easy;

import appli.tap.one.easyy.R;

/**
 * The rewarded kind: a show gives the reward, then closes.
 */
public abstract class DownloadTask extends AdSource {
    protected DownloadTask(String id) {
        super(id, R.id.msg_ad_unlock_loaded, R.id.msg_ad_unlock_reward, R.id.msg_ad_unlock_close);
    }
}
