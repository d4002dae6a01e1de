package editor.common.app.util;

import android.app.Activity;

public class ActivityHelper {

    /** Deletes the editor's working image, temp.png. */
    public static void clearTemp(Activity activity) {
        activity.deleteFile("temp.png");
    }
}
