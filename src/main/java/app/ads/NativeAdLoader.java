/*
 * Requests one native ad and reports the result through NativeAdCallback, which may be null. The
 * loaded-ad listener passes the UnifiedNativeAd to onAdLoaded, and the AdListener's a(int) maps to
 * onNoAd. Both listeners are registered on the same builder before the request is sent.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class NativeAdLoader {
    public static void loadNativeAd(Context context,
                                    String adId,
                                    NativeAdCallback callback) {
        AdLoader.Builder builder = new AdLoader.Builder(context, adId);
        builder.a(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void a(UnifiedNativeAd unifiedNativeAd) {
                        if (callback != null) {
                            callback.onAdLoaded(unifiedNativeAd);
                        }
                    }
                })
                .a();
        // The chain ends by passing a new AdRequest to the object built from this builder, after
        // both listeners have been registered.
        builder.a(new AdListener() {
                    @Override
                    public void a(int i) {
                        if (callback != null) {
                            callback.onNoAd();
                        }
                    }
                })
                .a()
                .a(new AdRequest.Builder().a());
    }
}
