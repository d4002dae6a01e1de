/*
 * Holds optional ad unit ids set at runtime and returns each one decoded through KeyDecoder. Every
 * getter uses its stored value when that value is non-null and non-empty, and otherwise returns
 * the matching AdKeys fallback. Setting a slot to null or an empty string therefore restores its
 * built-in id.
 */
package app.ads;

import android.content.Context;

import core.crypto.KeyDecoder;

public class AdUnitConfig {
    public static AdUnitConfig instance;
    public String interstitialAdId;
    public String rewardedAdId;
    public String nativeAdId;
    public String bannerAdId;

    public AdUnitConfig() {
    }

    public static AdUnitConfig getInstance() {
        if (instance == null) {
            instance = new AdUnitConfig();
        }
        return instance;
    }

    /**
     * For example, after setAdIds(null, ...) this returns AdKeys.getInterstitialAdKey(context).
     */
    public String getInterstitialAdId(Context context) {
        if (this.interstitialAdId != null && !this.interstitialAdId.equals("")) {
            return KeyDecoder.getInstance().decode(context, this.interstitialAdId);
        }
        return AdKeys.getInterstitialAdKey(context);
    }

    /**
     * Values must already be in the encoded form KeyDecoder expects, because the getters decode
     * them. Note that the parameter order puts the banner id before the native id.
     */
    public void setAdIds(String interstitialAdId, String rewardedAdId, String bannerId, String nativeAdKey) {
        this.interstitialAdId = interstitialAdId;
        this.rewardedAdId = rewardedAdId;
        this.bannerAdId = bannerId;
        this.nativeAdId = nativeAdKey;
    }

    public String getRewardedAdId(Context context) {
        if (this.rewardedAdId != null && !this.rewardedAdId.equals("")) {
            return KeyDecoder.getInstance().decode(context, this.rewardedAdId);
        }
        return AdKeys.getRewardedAdKey(context);
    }

    public String getNativeAdId(Context context) {
        if (this.nativeAdId != null && !this.nativeAdId.equals("")) {
            return KeyDecoder.getInstance().decode(context, this.nativeAdId);
        }
        return AdKeys.getNativeAdKey(context);
    }

    public String getBannerAdId(Context context) {
        if (this.bannerAdId != null && !this.bannerAdId.equals("")) {
            return KeyDecoder.getInstance().decode(context, this.bannerAdId);
        }
        return AdKeys.getBannerAdKey(context);
    }
}
