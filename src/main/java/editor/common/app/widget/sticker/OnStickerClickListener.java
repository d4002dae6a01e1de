/*
 * Callbacks a host screen receives with the sticker item and its position in the list.
 */
package editor.common.app.widget.sticker;

/**
 * Implemented by the screens that host sticker lists: a tap on a sticker, and a pack that has
 * finished downloading.
 */
public interface OnStickerClickListener {
    void onStickerClick(StickerItem item, int position);

    void onStickerDownloaded(StickerItem item, int position);
}
