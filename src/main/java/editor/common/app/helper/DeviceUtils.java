/*
 * Small static checks on the device: a flag stored in the device preferences file, the screen size
 * class and one storage permission.
 */
package editor.common.app.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;

public class DeviceUtils {
    public static final String PREFS = "device";

    /** The stored premium flag. Nothing in the app grants it, so it stays false. */
    public static boolean isPremium(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("premium", false);
    }

    public static boolean isLargeScreen(Context context) {
        // Keeps only the size bits of screenLayout. Both large and xlarge pass, because the size
        // constants rise from small to xlarge.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean checkStoragePermission(Activity activity) {
        // Checks only the permission to read storage, not to write it.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
