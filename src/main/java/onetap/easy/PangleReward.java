/*
 * A rewarded source that takes all its message ids from DownloadTask.
 */
package onetap.easy;

/**
 * Pangle rewarded ad.
 */
public class PangleReward extends DownloadTask {
    public PangleReward(String id) {
        super(id);
    }
}
