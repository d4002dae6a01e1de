package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for Google Mobile Ads' AdRequest: carries nothing, since no ad is ever served. */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Delivers a load result later on the main thread, as the service does. */
    public static void post(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }

    public static class Builder {
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
