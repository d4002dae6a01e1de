/*
 * Holds a fixed list of sticker items built from four drawables when the class loads. nativeAds is
 * always null, so callers read nativeAdCache.
 */
package app.store;

import beautyroom.tattoo.body.R;

import editor.common.app.widget.sticker.StickerItem;

import java.util.ArrayList;
import java.util.List;

public class NativeAdStore {
    public static final List<StickerItem> nativeAds = null;
    /**
     * The reference is final, but the list itself stays mutable.
     */
    public static final List<StickerItem> nativeAdCache = new ArrayList<>();

    // The editor's frames; the first entry is "no frame".
    static {
        nativeAdCache.add(new StickerItem(R.drawable.no_pattern));
        nativeAdCache.add(new StickerItem(R.drawable.frame_wood));
        nativeAdCache.add(new StickerItem(R.drawable.frame_gold));
        nativeAdCache.add(new StickerItem(R.drawable.frame_round));
    }
}
