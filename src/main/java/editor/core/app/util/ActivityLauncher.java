/*
 * Static helpers for showing a short toast and for starting an activity, optionally with extras
 * copied into the intent.
 */
package editor.core.app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class ActivityLauncher {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    /**
     * The intent carries no FLAG_ACTIVITY_NEW_TASK, so the context should be an Activity.
     */
    public static void startActivity(Context context, Class<?> screen) {
        context.startActivity(new Intent(context, screen));
    }

    public static void startActivityWithBundle(Context context, Class<?> screen, Bundle extras) {
        context.startActivity(new Intent(context, screen).putExtras(extras));
    }
}
