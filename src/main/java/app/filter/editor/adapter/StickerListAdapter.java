/*
 * Shows a grid of StickerItem images and passes the tapped item and its position to the
 * OnStickerClickListener. Each image is decoded again on every bind, through the thumbnail helper
 * that StickerHeaderAdapter also uses.
 */
package app.filter.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import editor.common.app.widget.sticker.OnStickerClickListener;
import editor.common.app.widget.sticker.StickerItem;
import editor.photo.base.kit.model.state.image.BitmapLoader;

import java.util.List;

/** Grid of sticker images; a tap hands the sticker to the listener. */
public class StickerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int THUMB_SIZE = 160;
    public List<StickerItem> items;
    public Context context;
    public OnStickerClickListener listener;

    public StickerListAdapter(List<StickerItem> items, Context context, OnStickerClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /** The image of an asset sticker (type 2) or of a sticker file. */
    public static Bitmap thumbnail(StickerItem item) {
        // Type 2 items read from assetPath and every other type reads the file at getPath(); both
        // pass THUMB_SIZE to BitmapLoader.
        return item.getType() == 2 ? BitmapLoader.loadFromAsset(item.assetPath, THUMB_SIZE)
                : BitmapLoader.loadFromFile(item.getPath(), THUMB_SIZE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        // Each cell is a fifth of the screen width, for example 216 pixels on a 1080-pixel-wide
        // screen.
        int size = parent.getResources().getDisplayMetrics().widthPixels / 5;
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        image.setPadding(8, 8, 8, 8);
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Declared final so the click handler hands back the item bound here, while the position
        // is read from the holder at tap time.
        final StickerItem item = items.get(position);
        ((ImageView) holder.itemView).setImageBitmap(thumbnail(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps do nothing.
                if (listener != null) {
                    listener.onStickerClick(item, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
