/*
 * Shows one of the shop, preview, tool and gallery fragments in a container and finds them again
 * by fixed tags. Every show uses replace, so the container holds one of them at a time. The shop,
 * preview and tool commits run asynchronously, so their find methods can return null until the
 * transaction executes, while the gallery is committed with commitNow and is already attached when
 * it is returned. The find methods cast whatever fragment holds the tag and return null when none
 * does.
 */
package editor.core.app.helper;

import android.support.v4.app.FragmentActivity;

import app.filter.ui.MainGalleryFragment;
import app.filter.ui.PreviewThumbnailFragment;
import app.filter.ui.StickerShopFragment;
import app.filter.ui.ToolFragment;

import editor.common.app.widget.sticker.StickerItem;

import java.util.List;

/** Adds the shop, preview and premium fragments into a container, and finds them again by tag. */
public class FragmentFinder {
    public static final String TAG_SHOP = "sticker_shop";
    public static final String TAG_PREVIEW = "preview_thumbnail";
    public static final String TAG_TOOL = "tool";
    public static final String TAG_GALLERY = "main_gallery";

    public static void showPreview(FragmentActivity activity, int containerId, List<StickerItem> stickers,
                                   int position, boolean isFrame) {
        PreviewThumbnailFragment fragment = PreviewThumbnailFragment.newInstance(position, isFrame);
        fragment.setStickers(stickers);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, TAG_PREVIEW).commitAllowingStateLoss();
    }

    public static PreviewThumbnailFragment findPreviewThumbnailFragment(FragmentActivity activity) {
        // A different fragment type stored under the same tag would make this cast throw
        // ClassCastException.
        return (PreviewThumbnailFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG_PREVIEW);
    }

    public static void addStickerShopFragment(FragmentActivity activity, int containerId,
                                              StickerShopFragment.ShopListener listener) {
        StickerShopFragment fragment = new StickerShopFragment();
        fragment.setShopListener(listener);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, TAG_SHOP).commitAllowingStateLoss();
    }

    public static StickerShopFragment findStickerShopFragment(FragmentActivity activity) {
        return (StickerShopFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG_SHOP);
    }

    public static void showPremiumDialog(FragmentActivity activity, int containerId, boolean isFrame,
                                         ToolFragment.PremiumDialogListener listener) {
        ToolFragment fragment = new ToolFragment();
        fragment.setPremiumDialogListener(listener);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, TAG_TOOL).commitAllowingStateLoss();
    }

    public static ToolFragment findToolFragment(FragmentActivity activity) {
        return (ToolFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG_TOOL);
    }

    /** Shows the photo gallery in the container, reusing the one already there. */
    public static MainGalleryFragment showMainGalleryFragment(FragmentActivity activity, int containerId, boolean show) {
        // A gallery already registered under TAG_GALLERY is reused, so calling this again does not
        // reset it.
        MainGalleryFragment fragment = findMainGalleryFragment(activity);
        if (fragment == null) {
            fragment = new MainGalleryFragment();
            // commitNow runs the replace before returning, so the fragment is attached both when
            // show runs and when it is returned.
            activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment, TAG_GALLERY).commitNow();
        }
        // With show false a new gallery is still visible, because replace adds it shown; only a
        // gallery hidden earlier stays hidden.
        if (show) {
            activity.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
        }
        return fragment;
    }

    public static MainGalleryFragment findMainGalleryFragment(FragmentActivity activity) {
        return (MainGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG_GALLERY);
    }
}
