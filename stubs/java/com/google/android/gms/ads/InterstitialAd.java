package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' InterstitialAd: it never loads, so it is never shown. */
public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /** setAdUnitId */
    public void a(String adUnitId) {
    }

    /** setAdListener */
    public void a(AdListener listener) {
        this.listener = listener;
    }

    /** loadAd: reports on the main thread, as the service does, that no ad was available. */
    public void a(AdRequest request) {
        final AdListener target = listener;
        if (target != null) {
            AdRequest.post(() -> target.a(AdRequest.ERROR_CODE_NO_FILL));
        }
    }

    /** isLoaded */
    public boolean a() {
        // Always false, unlike the real ad, which reports true once a load succeeds.
        return false;
    }

    /** show: nothing is loaded, so nothing shows. */
    public void b() {
    }
}
