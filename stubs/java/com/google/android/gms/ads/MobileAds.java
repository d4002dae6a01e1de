package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/** Stand-in for Google Mobile Ads' MobileAds entry point. */
public class MobileAds {
    /** getRewardedVideoAdInstance */
    public static RewardedVideoAd a(Context context) {
        // A new instance per call, not the library's singleton.
        return new RewardedVideoAd();
    }
}
