package com.google.android.gms.ads.reward;

/** Stand-in for Google Mobile Ads' RewardItem: never handed out, since no rewarded ad loads. */
public interface RewardItem {
}
