/*
 * Holds one text's words, its colour as an ARGB int and its size in pixels, on top of the
 * transforms it inherits from DecorateData.
 */
package editor.common.app.widget.text;

import editor.photo.base.kit.model.decorate.DecorateData;

/** A text on the photo: its words, colour and size; it stays default until it is moved. */
public class TextData extends DecorateData {
    public String text;
    public int textColor;
    public float textSize;

    public TextData(String text, int textColor, float textSize) {
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    /**
     * True only while the matrix is identity; addText's starting translation already makes it
     * false for a new text whenever the container is not square.
     */
    public boolean isDefault() {
        return matrix.isIdentity();
    }
}
