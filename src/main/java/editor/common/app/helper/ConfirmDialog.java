/*
 * Builds and shows an AlertDialog in one call and returns no handle for dismissing it later.
 */
package editor.common.app.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class ConfirmDialog {

    /** Asks to confirm; the listener runs on the positive button. */
    public static void show(Activity activity, String title, String message, String positive, boolean cancelable,
                            boolean withCancel, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, listener);
        if (withCancel) {
            // A null listener makes Cancel simply close the dialog. When cancelable is false, back
            // presses and outside taps do not close it.
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }
}
