/*
 * Tells the caller whether a rewarded ad was shown or a reload was started.
 */
package app.ads;

public interface InterstitialCallback {
    void onAdShown();
    void onAdNotReady();
}
