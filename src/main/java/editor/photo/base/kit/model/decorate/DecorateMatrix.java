/*
 * A Matrix with no added behaviour; the copy constructor takes the values of its source.
 */
package editor.photo.base.kit.model.decorate;

import android.graphics.Matrix;

/** The transform of a sticker or a text on the editor. */
public class DecorateMatrix extends Matrix {
    public DecorateMatrix() {
    }

    public DecorateMatrix(Matrix source) {
        super(source);
    }
}
