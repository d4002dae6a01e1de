/*
 * Two callback interfaces a filter panel's host can implement; the touch one has no methods.
 */
package app.filter.ui;

/** Listeners a host of the filter panel can give it. */
public class EffectHost {
    public interface EffectChangeListener {
        void onEffectChanged(int controlId);
    }

    public interface EffectTouchListener {
    }
}
