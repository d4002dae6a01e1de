package editor.core.app.util;

import android.content.Context;
import android.widget.Toast;

public class ActivityLauncher {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
