/*
 * Builds selection listeners that deselect a container's other children, and handles back by
 * deselecting one selected child. The static activeContainer remembers the container from the last
 * listenerFor call. handleBack uses the container set by restoreSelection first and falls back to
 * activeContainer.
 */
package editor.common.app.widget.sticker;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.garreza.photo.widgets.textsticker.DecorateView;

/** Keeps at most one sticker or text of a container selected, and clears it on back. */
public class StickerSelectionHelper {
    /** The container whose views were last given a selection listener. */
    public static FrameLayout activeContainer;
    public FrameLayout container;

    /** Deselects the container's other views whenever one of them is selected. */
    public static SelectionListener listenerFor(final FrameLayout container) {
        // Each call replaces activeContainer, while the returned listener keeps the container it
        // was made for.
        activeContainer = container;
        return new SelectionListener() {
            @Override
            public void onSelected(DecorateView selected) {
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    // The newly selected view itself is left as it is; only its siblings are
                    // cleared.
                    if (child != selected && child.isSelected()) {
                        child.setSelected(false);
                        child.invalidate();
                    }
                }
            }
        };
    }

    public void restoreSelection(FragmentActivity activity, FrameLayout container) {
        this.container = container;
    }

    /** Deselects the selected view; false when nothing was selected. */
    public boolean handleBack() {
        FrameLayout views = container != null ? container : activeContainer;
        if (views == null) {
            return false;
        }
        for (int i = 0; i < views.getChildCount(); i++) {
            View child = views.getChildAt(i);
            // Only the first selected child is cleared; returning true tells the caller the back
            // press was used.
            if (child.isSelected()) {
                child.setSelected(false);
                child.invalidate();
                return true;
            }
        }
        return false;
    }

    public interface SelectionListener {
        void onSelected(DecorateView selected);
    }
}
