/*
 * Sizes come from Resources.getSystem, which gives the whole display's metrics rather than the
 * activity's own resources.
 */
package editor.common.app.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import beautyroom.tattoo.body.R;

/** Sizes of the editor's sticker panel, from the screen. */
public class ActivityUtils {

    /** The sticker pages: two rows of the five-column grid. */
    public static int getStickerHeight() {
        // Integer math: a 1080 px wide screen gives 432, which is two rows of 216 px cells.
        return Resources.getSystem().getDisplayMetrics().widthPixels * 2 / 5;
    }

    /** The row of pack icons. */
    public static int getHeaderHeight() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // 48 dp: at density 2.625 this is 126 px, so on that 1080 px screen getStatusBarHeight
        // returns 558.
        return Math.round(48 * metrics.density);
    }

    /** The whole sticker panel: the header above the pages. */
    public static int getStatusBarHeight() {
        return getStickerHeight() + getHeaderHeight();
    }

    /** Gives the status bar the app's dark colour. */
    public static void setupWindow(Activity activity) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
    }
}
