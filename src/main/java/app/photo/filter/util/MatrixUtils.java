/*
 * Builds the matrix that scales a bitmap uniformly to fit a view and centres it.
 */
package app.photo.filter.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class MatrixUtils {

    /** Scales the bitmap to fit inside width x height, centred. */
    public static Matrix fitMatrix(Bitmap bitmap, int width, int height) {
        // For example, a 2000x1000 bitmap in a 1000x1000 view scales by 0.5 to 1000x500 and moves
        // down 250.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        return matrix;
    }
}
