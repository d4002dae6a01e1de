/*
 * Callback for a tapped header icon, given its adapter position.
 */
package app.filter.editor.listener;

public interface FrameSelectListener {
    void onItemSelected(int position);
}
