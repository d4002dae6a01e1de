/*
 * Turns an activity result into a file path in imagePath and then notifies the callback. A file
 * Uri keeps its own path, and any other Uri is streamed into the cache directory, so imagePath
 * always names a plain file.
 */
package editor.photo.base.kit.model.state.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.filter.editor.helper.StickerDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image into a file path: a file Uri is used as it is, any other is copied into
 * the app's cache. The callback runs once imagePath is set.
 */
public class ImagePicker {
    public Activity activity;
    public String imagePath;
    public PhotoPickerCallback callback;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PhotoPickerCallback callback) {
        this.callback = callback;
    }

    public void handleResult(Intent data, int requestCode) {
        // A missing intent or Uri ends here without a callback and leaves imagePath as it was.
        Uri uri = data != null ? data.getData() : null;
        if (uri == null) {
            return;
        }
        if ("file".equals(uri.getScheme())) {
            imagePath = uri.getPath();
        } else {
            // The name depends only on requestCode, so a later pick with the same code overwrites
            // this file.
            File file = new File(activity.getCacheDir(), "picked_" + requestCode + ".jpg");
            try (InputStream in = activity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                StickerDownloader.copy(in, out);
                imagePath = file.getPath();
            } catch (IOException | NullPointerException e) {
                return;
            }
        }
        if (callback != null) {
            callback.onPhotoPicked();
        }
    }

    public interface PhotoPickerCallback {
        void onPhotoPicked();
    }
}
