/*
 * Static helpers for the activity window and the editor's cached image; both navigation bar
 * methods set the same colour.
 */
package editor.common.app.util;

import android.app.Activity;

import beautyroom.tattoo.body.R;

public class ActivityHelper {

    /** Deletes the editor's working image, temp.png. */
    public static void clearTemp(Activity activity) {
        BitmapUtils.clearImageCache(activity);
    }

    /** Gives the navigation bar the app's dark colour. */
    public static void applyNavigationBar(Activity activity) {
        // Window.setNavigationBarColor exists only from API 21 on.
        activity.getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
    }

    /** Applies the navigation bar colour again, after a screen over the home screen changed it. */
    public static void refreshNavigationBar(Activity activity) {
        applyNavigationBar(activity);
    }
}
