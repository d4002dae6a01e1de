/*
 * Always returns a new one-item list holding the watermark drawable; the activity argument is not
 * used.
 */
package editor.common.app.helper;

import android.support.v4.app.FragmentActivity;

import beautyroom.tattoo.body.R;

import editor.common.app.widget.sticker.StickerItem;

import java.util.ArrayList;
import java.util.List;

public class WatermarkLoader {

    /** The watermark styles: the app's name as text. */
    public static List<StickerItem> loadWatermarks(FragmentActivity activity) {
        List<StickerItem> items = new ArrayList<>();
        items.add(new StickerItem(R.drawable.watermark));
        return items;
    }
}
