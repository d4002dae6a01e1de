/*
 * Two setters that take a bar progress value, one for size and one for hardness.
 */
package app.photo.filter.view.eraser;

/** The eraser panel's bars, which the host can move. */
public interface EraserControls {
    void setSizeProgress(int progress);

    void setHardnessProgress(int progress);
}
