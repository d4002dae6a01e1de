package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/** Stand-in for Google Mobile Ads' RewardedVideoAd: it never loads, so it is never shown. */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    /** setRewardedVideoAdListener */
    public void a(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** isLoaded */
    public boolean d0() {
        // Always false, unlike the real ad once loaded; show() does nothing.
        return false;
    }

    /** loadAd: reports on the main thread, as the service does, that no ad was available. */
    public void a(String adUnitId, AdRequest request) {
        final RewardedVideoAdListener target = listener;
        if (target != null) {
            AdRequest.post(() -> target.b(AdRequest.ERROR_CODE_NO_FILL));
        }
    }

    public void show() {
    }
}
