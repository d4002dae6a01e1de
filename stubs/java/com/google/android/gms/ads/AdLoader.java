package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Stand-in for Google Mobile Ads' native AdLoader: every load reports that no ad was available. */
public class AdLoader {
    private final AdListener listener;

    AdLoader(AdListener listener) {
        this.listener = listener;
    }

    /** loadAd */
    public void a(AdRequest request) {
        final AdListener target = listener;
        if (target != null) {
            // Unlike the real loader, nothing is requested: each load posts a no-fill failure, or
            // does nothing without a listener.
            AdRequest.post(() -> target.a(AdRequest.ERROR_CODE_NO_FILL));
        }
    }

    public static class Builder {
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
        }

        /** forUnifiedNativeAd: never called back, since nothing loads. */
        public Builder a(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener) {
            return this;
        }

        /** withAdListener */
        public Builder a(AdListener listener) {
            this.listener = listener;
            return this;
        }

        /** build */
        public AdLoader a() {
            return new AdLoader(listener);
        }
    }
}
