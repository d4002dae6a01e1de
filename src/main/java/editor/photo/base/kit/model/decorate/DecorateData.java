/*
 * Holds the two transforms of a sticker or text; both are handed out as the live objects, so
 * callers such as TextSticker edit them in place.
 */
package editor.photo.base.kit.model.decorate;

import android.graphics.Matrix;

/**
 * Where a sticker or text stands. matrix is its transform on screen; baseMatrix the same
 * transform taken out of the photo's transform, so that the screen matrix can be rebuilt as
 * baseMatrix followed by a new photo transform.
 */
public class DecorateData {
    public DecorateMatrix matrix = new DecorateMatrix();
    public DecorateMatrix baseMatrix = new DecorateMatrix();

    public DecorateMatrix getMatrix() {
        return matrix;
    }

    public Matrix getBaseMatrix() {
        return baseMatrix;
    }

    /** Takes the photo's transform out of the screen matrix, leaving baseMatrix. */
    public void updateMatrix(Matrix photoMatrix) {
        Matrix inverse = new Matrix();
        photoMatrix.invert(inverse);
        baseMatrix.set(matrix);
        // postConcat applies the inverse after matrix: with the photo scaled by 2 and matrix a
        // translate of (100, 0), baseMatrix maps the origin to (50, 0).
        baseMatrix.postConcat(inverse);
    }
}
