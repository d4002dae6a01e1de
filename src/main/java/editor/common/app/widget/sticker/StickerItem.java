/*
 * A plain data holder whose type field decides which of its other fields describe the image. Each
 * of the four constructors sets a type and the matching fields, and only setType changes the type
 * afterwards.
 */
package editor.common.app.widget.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One sticker, frame or shop pack. Type 0 is a drawable resource, 1 an image file or a shop pack
 * not downloaded yet, 2 an asset image or a downloaded pack, 3 a bitmap and 4 an ad row.
 */
public class StickerItem {
    public int type;
    public int resId;
    public int itemId;
    public String assetPath;
    public String path;
    public String url;
    public String thumbnailUrl;
    public String folderName;
    public boolean premium;
    public Bitmap bitmap;

    public StickerItem() {
        this.type = 3;
    }

    public StickerItem(int resId) {
        this.type = 0;
        this.resId = resId;
        // The resource id doubles as the item id.
        this.itemId = resId;
    }

    public StickerItem(int itemId, String assetPath) {
        this.type = 2;
        this.itemId = itemId;
        this.assetPath = assetPath;
    }

    public StickerItem(String path, String url, String thumbnailUrl, String folderName) {
        this.type = 1;
        this.path = path;
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
        this.folderName = folderName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    /**
     * True for type 2 only, which asset images share with downloaded packs.
     */
    public boolean isDownloaded() {
        return type == 2;
    }

    public boolean isPremium() {
        return premium;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getFolderName() {
        return folderName;
    }

    /**
     * Returns assetPath, not path.
     */
    public String getImagePath() {
        return assetPath;
    }

    /** The bitmap that was set, else the image file at path decoded. */
    public Bitmap getBitmap() {
        // Without a set bitmap, the file is decoded again on every call; BitmapFactory gives null
        // when the file can't be decoded.
        return bitmap != null ? bitmap : BitmapFactory.decodeFile(path);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
