/*
 * Runs FrameEditorActivity.handleSaveAction at once when writing to storage is granted. Otherwise
 * it remembers the action and asks for the permission, showing a rationale dialog first when the
 * system says one should be shown. The activity must forward its permission result to
 * handlePermissionResult, which replays the remembered action on a grant.
 */
package editor.common.app.permission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.garreza.photo.activity.FrameEditorActivity;

import permissions.dispatcher.PermissionRequest;

/**
 * The editor's permission dispatcher: saving needs WRITE_EXTERNAL_STORAGE. With it the save runs;
 * without it the rationale is shown first when the system asks for one, then the permission is
 * requested, and the save runs once it is granted.
 */
public class PermissionHelper {
    public static final int REQUEST_SAVE = 7;
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Static and single, so a second request before the first answer replaces the remembered
     * action.
     */
    public static int pendingAction;

    public static void checkAndRun(final FrameEditorActivity activity, int action) {
        if (ContextCompat.checkSelfPermission(activity, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            activity.handleSaveAction(action);
            return;
        }
        pendingAction = action;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSIONS[0])) {
            activity.showPermissionDialog(new PermissionRequest() {
                @Override
                public void proceed() {
                    ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_SAVE);
                }

                @Override
                public void cancel() {
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_SAVE);
        }
    }

    public static void handlePermissionResult(FrameEditorActivity activity, int requestCode, int[] grantResults) {
        // grantResults is empty when the request was interrupted; that case, a denial and any
        // other request code all do nothing.
        if (requestCode == REQUEST_SAVE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            activity.handleSaveAction(pendingAction);
        }
    }
}
