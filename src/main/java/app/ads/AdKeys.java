/*
 * Supplies the four fallback ad unit ids used by AdUnitConfig when no id has been set for a slot.
 * Each one is produced by passing a fixed encoded constant and the context to KeyDecoder's shared
 * instance.
 */
package app.ads;

import android.content.Context;

import core.crypto.KeyDecoder;

public class AdKeys {

    public static String getBannerAdKey(Context context) {
        // The result is whatever KeyDecoder.decode returns for this constant; nothing here checks
        // it for null or emptiness.
        return KeyDecoder.getInstance().decode(context, "Rn0pSEgDeaQjcI0NNQY3RY3ocTcYYRxj35pdumYU8UPS6q3MUzywX6lgIwBS1y8K");
    }

    public static String getInterstitialAdKey(Context context) {
        return KeyDecoder.getInstance().decode(context, "Rn0pSEgDeaQjcI0NNQY3ReBTun3g5ulRtO7dczRB3L4zTorwjiy1B6uI+AcTrqeD");
    }

    public static String getRewardedAdKey(Context context) {
        return KeyDecoder.getInstance().decode(context, "Rn0pSEgDeaQjcI0NNQY3RSpcKooPiX2QWeVHjBp7zJnDUtu9fYAT2zP45P29qSTL");
    }

    public static String getNativeAdKey(Context context) {
        return KeyDecoder.getInstance().decode(context, "Rn0pSEgDeaQjcI0NNQY3RTn9oBOM0JtweX1b6LQyMoTzjBuLIu8Dhq0ij+/2A8TY");
    }
}
