package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for Google Mobile Ads' banner AdView: an empty view whose loads never fill. */
public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored, as is the size; the real AdView keeps both for loading.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** loadAd: reports on the main thread, as the service does, that no ad was available. */
    public void a(AdRequest request) {
        final AdListener target = listener;
        if (target != null) {
            AdRequest.post(() -> target.a(AdRequest.ERROR_CODE_NO_FILL));
        }
    }
}
