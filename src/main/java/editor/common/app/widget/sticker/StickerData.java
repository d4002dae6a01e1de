/*
 * Adds a drawing offset to DecorateData; StickerView's onDraw reads both offsets, which start at
 * zero.
 */
package editor.common.app.widget.sticker;

import editor.photo.base.kit.model.decorate.DecorateData;

/** Where a sticker stands; its bitmap is drawn at (offsetX, offsetY) under the matrix. */
public class StickerData extends DecorateData {
    public float offsetX;
    public float offsetY;
}
