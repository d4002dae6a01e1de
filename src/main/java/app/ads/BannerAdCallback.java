/*
 * Receives the outcome of a banner load; a disabled banner still reports onAdLoaded.
 */
package app.ads;

public interface BannerAdCallback {
    void onAdLoaded();
    void onAdFailedToLoad();
}
