package editor.common.app.helper;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {
    public static final String PREFS = "device";

    /** The stored premium flag. Nothing in the app grants it, so it stays false. */
    public static boolean isPremium(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("premium", false);
    }

    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
