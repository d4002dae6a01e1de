/*
 * Wraps an ad so it can sit in a list of StickerItem; the ad is kept as an Object, and
 * StickerAdapter only places it when it is an AdView.
 */
package editor.core.app.model;

import editor.common.app.widget.sticker.StickerItem;

/** A list row that holds an ad (a native ad, or a banner AdView not loaded yet) instead of a pack. */
public class StickerImpl extends StickerItem {
    public Object ad;

    public StickerImpl(Object ad) {
        this.ad = ad;
    }

    public Object getAd() {
        return ad;
    }
}
