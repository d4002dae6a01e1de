/*
 * Sets static theme values when the class first loads. AppController's instance must already
 * exist, and a missing font asset makes createFromAsset throw, which fails class initialisation.
 */
package app.theme;

import android.graphics.Typeface;

import beautyroom.tattoo.body.R;

import com.garreza.photo.app.AppController;

public class ThemeResources {

    /**
     * pendingCount starts at 0 and defaultLevel at 1; this file never changes them.
     */
    public static int pendingCount;
    public static int defaultLevel = 1;
    public static float textSize;

    static {
        // The loaded resources are not kept; only the text size is stored.
        AppController.getInstance().getResources().getString(R.string.i_love_you);
        textSize = 40;
        Typeface.createFromAsset(AppController.getInstance().getAssets(),
                "font_text/ahundredmiles.ttf");
        AppController.getInstance().getResources().getColor(R.color.white);
        AppController.getInstance().getResources().getColor(R.color.white);
    }
}
