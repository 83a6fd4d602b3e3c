/*
 * A rewarded source that takes all its message ids from DownloadTask.
 */
package onetap.easy;

/**
 * MoPub rewarded ad.
 */
public class MpReward extends DownloadTask {
    public MpReward(String id) {
        super(id);
    }
}
