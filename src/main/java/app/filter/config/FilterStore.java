/*
 * Keeps one static, shared list of FilterItems. Callers fill it with clear and add, and getItems
 * shrinks each thumbnail and runs it through the item's processor.
 */
package app.filter.config;

import android.content.Context;
import android.graphics.Bitmap;

import app.filter.model.FilterItem;

import java.util.ArrayList;
import java.util.List;

/** The filters to show; getItems gives each its own small thumbnail with the filter applied. */
public class FilterStore {
    public static final int THUMB_SIZE = 120;
    public static List<FilterItem> items = new ArrayList<>();

    public static void clear() {
        items.clear();
    }

    public static void add(FilterItem item) {
        items.add(item);
    }

    public static List<FilterItem> getItems(Context context) {
        for (FilterItem item : items) {
            Bitmap thumb = item.thumbBitmap;
            // Fits the longer side to THUMB_SIZE: 1080 by 720 gives a scale of 0.111 and a 120 by
            // 80 thumbnail. Math.max keeps each side at least 1, so 3000 by 10 becomes 120 by 1.
            float scale = (float) THUMB_SIZE / Math.max(thumb.getWidth(), thumb.getHeight());
            thumb = Bitmap.createScaledBitmap(thumb, Math.max(1, Math.round(thumb.getWidth() * scale)),
                    Math.max(1, Math.round(thumb.getHeight() * scale)), true);
            item.thumbBitmap = item.processor.process(thumb.copy(Bitmap.Config.ARGB_8888, true));
        }
        return items;
    }
}
