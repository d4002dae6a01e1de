/*
 * Gates the home screen's photo actions behind READ_EXTERNAL_STORAGE. Each open method wraps a
 * MainActivity call in a Runnable and hands it to run, which either runs it at once or stores it
 * in the static pendingAction and asks for the permission. MainActivity must forward the result to
 * onPermissionResult, which runs the stored action on a grant. Only one action waits at a time, so
 * a later request replaces an earlier one.
 */
package editor.core.app.permission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.garreza.photo.activity.MainActivity;

import permissions.dispatcher.PermissionRequest;

/**
 * The home screen's permission dispatcher: picking and listing photos need READ_EXTERNAL_STORAGE.
 * With it the action runs at once; without it the rationale is shown first when the system asks
 * for one, then the permission is requested, and the action runs once it is granted.
 */
public class ActivityNavigator {
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * These are permission request codes, separate from the requestCode that openPicker passes on
     * to pickImage.
     */
    public static final int REQUEST_PICKER = 11;
    public static final int REQUEST_GALLERY = 12;
    public static Runnable pendingAction;

    public static void openPicker(final MainActivity activity, final int requestCode, final int actionType) {
        run(activity, REQUEST_PICKER, new Runnable() {
            @Override
            public void run() {
                activity.pickImage(requestCode, actionType);
            }
        });
    }

    public static void openCollage(final MainActivity activity, final boolean collageMode, final boolean multiSelect,
                                   final boolean showCamera) {
        run(activity, REQUEST_GALLERY, new Runnable() {
            @Override
            public void run() {
                activity.openGalleryFragment(collageMode, multiSelect, showCamera);
            }
        });
    }

    public static void openCollection(final MainActivity activity) {
        run(activity, REQUEST_GALLERY, new Runnable() {
            @Override
            public void run() {
                activity.openGallery();
            }
        });
    }

    public static void openShare(final MainActivity activity) {
        run(activity, REQUEST_GALLERY, new Runnable() {
            @Override
            public void run() {
                activity.openMultiPhotoPicker();
            }
        });
    }

    public static void onPermissionResult(MainActivity activity, int requestCode, int[] grantResults) {
        if ((requestCode == REQUEST_PICKER || requestCode == REQUEST_GALLERY) && pendingAction != null
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first result is read, since PERMISSIONS holds a single permission. For
            // example, after one denial a collage tap shows the rationale, proceed requests with
            // code 12, and a grant then runs openGalleryFragment.
            pendingAction.run();
        }
        // The action is cleared after every result, granted or not and for any code, so it can
        // never run on a later, unrelated grant.
        pendingAction = null;
    }

    public static void run(final MainActivity activity, final int requestCode, Runnable action) {
        if (ContextCompat.checkSelfPermission(activity, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            action.run();
            return;
        }
        pendingAction = action;
        // Android returns true after an earlier denial that did not choose never ask again;
        // MainActivity then shows its explanation, and proceed or cancel on the request decides
        // what follows.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSIONS[0])) {
            PermissionRequest request = new PermissionRequest() {
                @Override
                public void proceed() {
                    ActivityCompat.requestPermissions(activity, PERMISSIONS, requestCode);
                }

                @Override
                public void cancel() {
                    // Dropping the action means a grant that arrives later cannot run it.
                    pendingAction = null;
                }
            };
            if (requestCode == REQUEST_PICKER) {
                activity.onPermissionNeeded(request);
            } else {
                activity.onPermissionRationale(request);
            }
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, requestCode);
        }
    }
}
