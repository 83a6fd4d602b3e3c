/*
 * Reward kinds whose key is the scene name of the AdPlace with the same constant name.
 */
package onetap.easy;

/**
 * The rewards the app grants, keyed by the scene name of the place of the same name.
 */
public enum RewardType {
    UNLOCK_SERVER, REWARD_TIME_DO;

    public String key() {
        // valueOf throws IllegalArgumentException if AdPlace has no constant with this name.
        return AdPlace.valueOf(name()).getSceneName();
    }
}
