/*
 * Holds static state shared across the app: the launch state, the current ShopConfig and the
 * sticker tint colours. All are public and mutable, and other code reads and writes them directly.
 */
package editor.common.app.util;

import editor.common.app.widget.sticker.StickerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * State from the shop config. launchState is -1 until the config has been processed, then 0, or
 * 1 / 2 when the config asks for an optional / forced update.
 */
public class AppConfig {
    public static int launchState = -1;
    /**
     * Null until assigned. getStickers returns the config's own list object, so changes made
     * through it alter the config.
     */
    public static ShopConfig shopConfig;
    /** The hair colours a sticker can be tinted with (index k of the colour list is k - 1 here). */
    public static int[] filterColors = {0xFF5B3A29, 0xFFB5651D, 0xFFE8C872, 0xFFC0392B, 0xFF8E44AD, 0xFF2980B9};

    public static class ShopConfig {
        public String configUrl;
        public List<StickerItem> stickers = new ArrayList<>();

        public ShopConfig(String configUrl) {
            this.configUrl = configUrl;
        }

        public String getConfigUrl() {
            return configUrl;
        }

        public List<StickerItem> getStickers() {
            return stickers;
        }
    }
}
