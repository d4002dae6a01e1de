/*
 * Callback for a tapped filter, given its processor and adapter position.
 */
package app.filter.listener;

import editor.filter.blur.engine.BlurProcessor;

public interface FilterSelectListener {
    void onFilterSelected(BlurProcessor processor, int position);
}
