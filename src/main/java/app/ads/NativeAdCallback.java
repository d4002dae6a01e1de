package app.ads;

/**
 * onNoAd also fires when no native or fallback id is configured.
 */
public interface NativeAdCallback {
    void onAdLoaded(Object ad); // có thể là UnifiedNativeAd hoặc AdView
    void onNoAd();
}
