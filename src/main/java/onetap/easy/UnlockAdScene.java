/*
 * The ad scene for the unlock places; it exposes whether the last show earned a reward.
 */
package onetap.easy;

/**
 * The scene of the server-unlock places, which tells whether the last show gave a reward.
 */
public class UnlockAdScene extends AdScene {
    UnlockAdScene(String sceneName, AdSpace space) {
        super(sceneName, space);
    }

    public boolean isRewardEarned() {
        // This is the rewardEarned field inherited from AdScene, read as it stands at the time of
        // the call.
        return rewardEarned;
    }
}
