/*
 * Holds static tables of drawable ids for the filter panel's textures and light overlays, a blend
 * mode for each texture, and sizing helpers.
 */
package app.filter.config;

import android.app.Activity;

import beautyroom.tattoo.body.R;

/**
 * The filter panel's drawables: textures (blended by blendTypes) and light overlays; index 0 of
 * each is "none". Items past an adapter's free count stay locked unless unlocked is set.
 */
public class FilterConfig {
    public static final int BLEND_MULTIPLY = 0;
    public static final int BLEND_OVERLAY = 1;
    public static final int BLEND_SCREEN = 2;
    public static boolean unlocked;
    public static int[] textureResIds = {R.drawable.no_pattern_frame, R.drawable.texture_warm, R.drawable.texture_cool,
            R.drawable.texture_dark};
    /**
     * Parallel to textureResIds: blendTypes[i] is the mode for textureResIds[i], so both arrays
     * must keep the same length and order.
     */
    public static int[] blendTypes = {BLEND_SCREEN, BLEND_SCREEN, BLEND_OVERLAY, BLEND_MULTIPLY};
    public static int[] overlayResIds = {R.drawable.no_pattern_frame, R.drawable.light_sun, R.drawable.light_glow};

    public static long getMemorySize() {
        // The most heap, in bytes, that the runtime will try to use.
        return Runtime.getRuntime().maxMemory();
    }

    /** The size of a thumbnail item in pixels. */
    public static int getItemSetting(Activity activity) {
        // Converts 64 density-independent pixels to pixels and rounds the result: 128 at density
        // 2.0, 96 at density 1.5.
        return Math.round(64 * activity.getResources().getDisplayMetrics().density);
    }

    /** Textures are decoded when they are used, so there is nothing to load ahead. */
    public static void preload(Activity activity) {
    }

    public interface ThumbsListener {
        void onThumbsLoaded();
    }

    public interface DoneListener {
        void onDone();
    }

    public interface LoadListener {
        void onLoad();
    }
}
