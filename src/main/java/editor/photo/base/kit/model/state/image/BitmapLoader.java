/*
 * Decodes bitmaps from three sources with an optional size cap. Files and resources are read
 * twice: a bounds-only pass fills outWidth and outHeight, sampleSize picks a power-of-two step
 * from them, and a second pass decodes with that step. Assets are decoded in full and then scaled
 * to the exact cap.
 */
package editor.photo.base.kit.model.state.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garreza.photo.app.AppController;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from a file, a drawable or an asset. A maxSize above 0 caps the longer side
 * (by power-of-two sampling); -1 or 0 decodes at full size. Failures return null.
 */
public class BitmapLoader {

    public static Bitmap loadFromFile(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag the first decode allocates no pixels and only fills outWidth and
        // outHeight for sampleSize.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap loadFromResource(Context context, int resId, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    public static Bitmap loadFromAsset(String path, int maxSize) {
        try (InputStream in = AppController.getInstance().getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null && maxSize > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSize) {
                // Exact scaling, e.g. 2000x1000 with maxSize 500 gives a scale of 0.25 and a
                // 500x250 bitmap.
                float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Doubles the step while the longer side divided by it still exceeds maxSize: 4000x3000 with
     * maxSize 1000 tries 1 (4000) and 2 (2000), then stops at 4 (1000). A maxSize of 0 or below
     * returns 1.
     */
    public static int sampleSize(BitmapFactory.Options bounds, int maxSize) {
        int sample = 1;
        while (maxSize > 0 && Math.max(bounds.outWidth, bounds.outHeight) / sample > maxSize) {
            sample *= 2;
        }
        return sample;
    }
}
