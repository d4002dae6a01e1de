package app.store;

import editor.common.app.widget.sticker.StickerItem;

import java.util.ArrayList;
import java.util.List;

public class NativeAdStore {
    public static final List<StickerItem> nativeAds = null;
    /**
     * One shared list for the whole process; the reference is final but its contents can change.
     */
    public static final List<StickerItem> nativeAdCache = new ArrayList<>();
}
