/*
 * Loads a file through BitmapLoader.loadFromFile: a maxSize of 0 or below keeps full size, and
 * above 0 it samples down by powers of two.
 */
package editor.shared.common.media.image.loader;

import android.graphics.Bitmap;

import editor.photo.base.kit.model.state.image.BitmapLoader;

import java.io.File;

public class ImageLoader {

    /** The image at its longer side maxSize at most, or null when it cannot be read. */
    public static Bitmap loadScaled(File file, int maxSize) {
        return BitmapLoader.loadFromFile(file.getPath(), maxSize);
    }
}
