package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

/** Stand-in for Google Mobile Ads' AdSize: d is the standard banner, h the medium rectangle. */
public class AdSize {
    public static final AdSize d = new AdSize(320, 50);
    public static final AdSize h = new AdSize(300, 250);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The height in pixels on this device. */
    public int a(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                context.getResources().getDisplayMetrics());
    }
}
