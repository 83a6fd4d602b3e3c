/*
 * A rewarded source that takes all its message ids from DownloadTask.
 */
package onetap.easy;

/**
 * AdMob rewarded ad.
 */
public class AmReward extends DownloadTask {
    public AmReward(String id) {
        super(id);
    }
}
