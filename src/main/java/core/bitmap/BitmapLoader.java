/*
 * Holds one static helper that reads the application label through the package manager.
 */
package core.bitmap;

import android.content.Context;

public class BitmapLoader {

    /** The application's label from the manifest. */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
