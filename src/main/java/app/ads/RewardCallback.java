/*
 * Receives whether the reward flag was set when L() ran.
 */
package app.ads;

public interface RewardCallback {
    void onRewardResult(boolean won);
}
