/*
 * Static helpers for network state, bitmaps, app-private files and folders, the keyboard, seek
 * bars, analytics, unit conversion and Uris. None keeps state between calls; each works only from
 * its arguments and the Context it is given. The folder helpers create directories as needed, but
 * no helper creates the files themselves.
 */
package editor.common.app.util;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;

import beautyroom.tattoo.body.R;

import editor.common.app.helper.AnalyticsTracker;

import java.io.File;

public class BitmapUtils {

    /**
     * getActiveNetworkInfo gives null when no network is active, which counts as offline here.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** The folder sub + name in the app's storage, created if missing. */
    public static File getStickerDir(Context context, String sub, String name) {
        // sub and name are joined as plain strings, so sub must end with a separator if it is
        // meant as a parent folder. The File is returned whether or not mkdirs created it.
        File dir = new File(context.getFilesDir(), sub + name);
        dir.mkdirs();
        return dir;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token belongs to the whole window, so this works whichever view has
        // focus.
        manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static boolean isImageFile(String fileName) {
        // Lower-casing first makes the check case-insensitive, so "A.PNG" counts.
        String name = fileName.toLowerCase();
        return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp");
    }

    /** A sticker folder is valid when it holds at least one image. */
    public static boolean isValidFolder(File folder) {
        String[] names = folder.list();
        if (names != null) {
            for (String name : names) {
                if (isImageFile(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void deleteDir(String path) {
        // listFiles gives null for a plain file, so the recursion stops there and the final delete
        // removes it. A folder's children go first because File.delete does not remove a non-empty
        // folder.
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file.getPath());
            }
        }
        new File(path).delete();
    }

    /** A blur bar's progress (0-100) as a blur radius (0-25); radiusToProgress is its inverse. */
    public static float progressToRadius(int progress) {
        // Example: progress 50 gives 12.5, and radiusToProgress(12) gives 48.
        return progress / 4f;
    }

    public static int radiusToProgress(int radius) {
        return radius * 4;
    }

    /** Gives the bar and its thumb the app's colour. */
    public static void tintSeekBar(Activity activity, SeekBar seekBar) {
        ColorStateList tint = ColorStateList.valueOf(activity.getResources().getColor(R.color.colorPrimary));
        seekBar.setProgressTintList(tint);
        seekBar.setThumbTintList(tint);
    }

    /** Reports that a frame was put on the photo. */
    public static void onFrameApplied(Context context) {
        AnalyticsTracker.logEvent(context, "Frame-Applied");
    }

    public static int dpToPx(Context context, float dp) {
        // applyDimension scales by the screen density; at density 2, 24 dp gives 48 px, rounded to
        // the nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** A file Uri when asFile, else a content Uri from the app's FileProvider to hand to other apps. */
    public static Uri getUriForFile(Context context, File file, boolean asFile) {
        // The authority is the package name plus ".fileprovider", which must match a FileProvider
        // declared for the app.
        return asFile ? Uri.fromFile(file) : FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** The size photos are loaded at: the screen's longer side times factor, at most maxSize. */
    public static int getMaxImageSize(Context context, int factor, float maxSize) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080 x 1920 screen with factor 2 and maxSize 3000 gives min(3000, 3840) =
        // 3000.
        return (int) Math.min(maxSize, Math.max(metrics.widthPixels, metrics.heightPixels) * factor);
    }

    /** Deletes the last editing session's working image, temp.png. */
    public static void clearImageCache(Context context) {
        context.deleteFile("temp.png");
    }

    /** The same file in the app's cache for the same name, e.g. for a camera picture. */
    public static File createTempImageFile(String name, Context context, String prefix, String suffix) {
        // Falls back to the internal cache when there is no external cache folder. Only a File
        // path is built here; the file itself is not created.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        dir.mkdirs();
        return new File(dir, prefix + name + suffix);
    }
}
