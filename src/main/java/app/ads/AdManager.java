/*
 * Static helpers create and request banner and interstitial ads, and two instance methods route
 * rewarded-ad calls to RewardedAdManager's shared instance. Every banner path funnels into
 * loadBannerWithCallback, which either hides the parent when disabled or adds a new AdView and
 * posts its request to the UI thread. The interstitial lives in one static field, so
 * loadInterstitial must run before showInterstitialWithFlag can show anything.
 * loadBannerFromConfig prefers a native ad id from AdUnitConfig and falls back to a banner id.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import editor.common.app.util.BitmapUtils;

public class AdManager {
    /**
     * Shared by every static method here; it stays null until loadInterstitial runs, and each
     * later call replaces it.
     */
    public static InterstitialAd interstitialAd;

    public static void loadBanner(Context context, final ViewGroup parent, int mode, String adId)
    {
        loadBannerWithFlag(context, parent, mode, adId, false);
    }
    /**
     * callback may be null. When disable is true the parent becomes INVISIBLE, so it keeps its
     * layout space, and onAdLoaded is still reported, so callers treat a disabled banner like a
     * loaded one. Otherwise context must be an Activity, because the request is posted through a
     * cast to Activity and runOnUiThread.
     */
    public static void loadBannerWithCallback(Context context, ViewGroup parent, int mode, String adId,final BannerAdCallback callback, boolean disable)
    {
        if (disable) {
            parent.setVisibility(View.INVISIBLE);
            if (callback != null) {
                callback.onAdLoaded();
            }
            return;
        }

        final AdView adView = new AdView(context);
        adView.setAdUnitId(adId);
        // A mode of 2 selects AdSize.h; any other mode, such as 0 or 1, selects AdSize.d.
        adView.setAdSize(mode == 2 ? AdSize.h: AdSize.d);
        parent.addView(adView);
        // The listener is attached only when a callback exists, so without one no result is
        // reported at all.
        if(callback != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void a(int i) {
                    if (callback != null) {
                        callback.onAdFailedToLoad();
                    }
                }

                @Override
                public void d() {
                    if (callback != null) {
                        callback.onAdLoaded();
                    }
                }
            });
        }
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The request is built and passed on the UI thread, after the view has already
                // been added to the parent.
                adView.a(new AdRequest.Builder().a());
            }
        });
    }
    public static void loadBannerWithFlag(Context context, ViewGroup parent, int mode, String adId,boolean disable)
    {
        loadBannerWithCallback(context,parent, mode, adId,null, disable);
    }


    public static void loadInterstitial(Context context, String adId) {
        // Each call discards any earlier interstitial together with its listener, sets adId on a
        // new object and passes it a fresh AdRequest.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.a(adId);
        interstitialAd.a(new AdRequest.Builder().a());
    }


    public static InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public static void showInterstitial(Context context, final AdCloseListener closeListener) {
        showInterstitialWithFlag(context,closeListener,false);
    }
    /**
     * When disable is true, when the network check fails, or when no interstitial exists, onClose
     * runs at once and nothing is shown.
     */
    public static void showInterstitialWithFlag(Context context, final AdCloseListener closeListener, boolean disable) {
        if (disable) {
            if (closeListener != null) {
                closeListener.onClose();
            }
            return;
        }
        if (BitmapUtils.isNetworkAvailable(context)) {
            if (interstitialAd != null) {
                // The listener's a() reports the close and passes a new AdRequest to whatever
                // getInterstitialAd() holds at that moment, which may be a newer object if
                // loadInterstitial ran again.
                interstitialAd.a(new AdListener() {
                    @Override
                    public void a() {
                        if (closeListener != null) {
                            closeListener.onClose();
                        }
                        getInterstitialAd().a(new AdRequest.Builder().a());
                    }
                });
                // When interstitialAd.a() is false the caller is not left waiting: onClose runs
                // now and the same object receives a new AdRequest. When it is true, onClose
                // depends on the listener's a().
                if (interstitialAd.a()) {
                    interstitialAd.b();
                } else {
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                    interstitialAd.a(new AdRequest.Builder().a());
                }
            } else {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        } else {
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    /**
     * callback may be null. It receives either the native loader's result or an AdView of size
     * AdSize.h. Here onAdLoaded runs right after the AdView is created, with no listener attached
     * to it. Because the AdUnitConfig getters fall back to AdKeys, an empty id here means the
     * decoded value itself was null or empty.
     */
    public static void loadBannerFromConfig(Context context, final NativeAdCallback callback) {
        String nativeAdId = AdUnitConfig.getInstance().getNativeAdId(context);
        if (isEmpty(nativeAdId)) {
            String bannerId = AdUnitConfig.getInstance().getBannerAdId(context);
            if (isEmpty(bannerId)) {
                if (callback != null) {
                    callback.onNoAd();
                }
            } else {
                final AdView adView = new AdView(context);
                adView.setAdUnitId(bannerId);
                adView.setAdSize(AdSize.h);
                adView.a(new AdRequest.Builder().a());
                if (callback != null) {
                    callback.onAdLoaded(adView);
                }
            }
        } else {
            NativeAdLoader.loadNativeAd(context, nativeAdId, callback);
        }
    }
    /**
     * Null counts as empty, but a string made only of spaces does not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.equals("");
    }

    /**
     * Replaces any earlier reward listener, because RewardedAdManager installs a new one on each
     * call.
     */
    public void registerRewardCallback(Context context, RewardCallback rewardCallback) {
        RewardedAdManager.getInstance(context).setRewardCallback(rewardCallback);
    }

    /**
     * c.onAdShown runs right after show is called. Otherwise a load is started and onAdNotReady
     * reports that no ad was ready.
     */
    public void showRewardedAdWithCallback(Context context, InterstitialCallback c) {
        if (RewardedAdManager.getInstance(context).getRewardedAd() != null
                && RewardedAdManager.getInstance(context).isRewardedAdLoaded()) {
            RewardedAdManager.getInstance(context).showRewardedAd();
            if(c!= null){c.onAdShown();}
        } else {
            RewardedAdManager.getInstance(context).loadRewardedAd();
            if(c!= null){c.onAdNotReady();}
        }
    }

}
