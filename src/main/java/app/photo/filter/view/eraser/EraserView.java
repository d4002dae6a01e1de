/*
 * Implemented by the eraser panel; CutActivity calls it when the erase view's undo and redo
 * availability changes.
 */
package app.photo.filter.view.eraser;

/** What the host of an eraser tells its panel: the undo and redo states and the zoom icon. */
public interface EraserView {
    void setUndoEnabled(boolean value);

    void setRedoEnabled(boolean value);

    void setZoomInIcon();
}
