/*
 * A rewarded source that only hands its unit id to DownloadTask.
 */
package dalnerex.ad.bean.reward;

import onetap.easy.DownloadTask;

/**
 * Unity Ads rewarded ad.
 */
public class UnityReward extends DownloadTask {
    public UnityReward(String id) {
        super(id);
    }
}
