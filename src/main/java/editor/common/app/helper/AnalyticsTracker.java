/*
 * Writes each event name at info level under the Analytics tag; the context is not used.
 */
package editor.common.app.helper;

import android.content.Context;
import android.util.Log;

/** Records what the user does; here the events go to the log. */
public class AnalyticsTracker {

    public static void logEvent(Context context, String event) {
        Log.i("Analytics", event);
    }
}
