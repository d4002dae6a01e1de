package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google Mobile Ads' RewardedVideoAdListener, with the obfuscated names the app
 * overrides: a(RewardItem) = rewarded, L() = closed, b(int) = failed to load; the others are the
 * loaded, opened, started, left-application and completed events.
 */
public interface RewardedVideoAdListener {
    void a(RewardItem item);

    void H();

    void L();

    void a0();

    void N();

    void I();

    void M();

    void b(int errorCode);
}
