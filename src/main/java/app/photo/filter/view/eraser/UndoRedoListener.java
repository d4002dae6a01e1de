/*
 * Receives the eraser panel's undo and redo presses.
 */
package app.photo.filter.view.eraser;

public interface UndoRedoListener {
    void onUndo();

    void onRedo();
}
