/*
 * Builds one preview page per StickerItem for a ViewPager. It chooses the action label from the
 * item type and the premium flags, and routes close and action taps to the ThumbnailClickListener.
 * The page view itself is the key object, so isViewFromObject compares identity and destroyItem
 * removes that same view. Thumbnails arrive later from a background fetch.
 */
package app.filter.editor.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import beautyroom.tattoo.body.R;

import editor.common.app.helper.DeviceUtils;
import editor.common.app.widget.sticker.StickerItem;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * One preview page per pack, tagged "preview" + position: the pack's thumbnail, its name, a close
 * button and the download / use button (txt_preview_download).
 */
public class StickerThumbnailAdapter extends PagerAdapter {
    public FragmentActivity activity;
    public List<StickerItem> stickers;
    public String upgradeLabel;
    public boolean isPremium;
    public boolean refreshing;
    public ThumbnailClickListener clickListener;

    public StickerThumbnailAdapter(FragmentActivity activity, List<StickerItem> stickers, boolean isFrame,
                                   String upgradeLabel, boolean isPremium) {
        this.activity = activity;
        this.stickers = stickers;
        this.upgradeLabel = upgradeLabel;
        this.isPremium = isPremium;
    }

    public void setClickListener(ThumbnailClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** While refreshing, every page is rebuilt and the premium flag is read again. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            isPremium = DeviceUtils.isPremium(activity);
        }
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // While refreshing is true, every page reports POSITION_NONE, so notifyDataSetChanged
        // rebuilds them all with the premium flag just re-read. While it is false, existing pages
        // stay.
        return refreshing ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final StickerItem sticker = stickers.get(position);
        final View page = LayoutInflater.from(activity).inflate(R.layout.item_preview_thumbnail, container, false);
        // Gives each page a tag built from its position, unique within the pager.
        page.setTag("preview" + position);
        ((TextView) page.findViewById(R.id.txt_preview_name)).setText(sticker.getFolderName());
        TextView download = (TextView) page.findViewById(R.id.txt_preview_download);
        // Type 2 packs get "USE", even premium ones. A premium pack shown to a non-premium user
        // gets upgradeLabel, and every other pack gets the download string.
        if (sticker.getType() == 2) {
            download.setText("USE");
        } else if (sticker.isPremium() && !isPremium) {
            download.setText(upgradeLabel);
        } else {
            download.setText(R.string.download);
        }
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Passes the tapped button view, the item and the page position, so the
                    // listener knows which pack was chosen.
                    clickListener.onStickerClick(v, sticker, position);
                }
            }
        });
        page.findViewById(R.id.imv_preview_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCloseClick(v);
                }
            }
        });
        loadThumbnail(sticker.getThumbnailUrl(), (ImageView) page.findViewById(R.id.imv_preview_thumbnail));
        container.addView(page);
        return page;
    }

    /** Fetches the thumbnail off the main thread; a failed fetch leaves the page without it. */
    public final void loadThumbnail(final String url, final ImageView imageView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every failure is swallowed, including a malformed URL, a network error or an
                // undecodable stream. If decodeStream returns null, a null bitmap is set and the
                // view stays empty.
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // An ImageView must be changed on the main thread, so the bitmap is handed
                    // over through runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface ThumbnailClickListener {
        void onCloseClick(View view);

        void onStickerClick(View view, StickerItem sticker, int position);
    }
}
