/*
 * Binds one square icon per StickerItem, loaded through StickerListAdapter.thumbnail, and reports
 * taps as positions to the FrameSelectListener. The highlighted icon follows selectedPosition,
 * which only setSelectedPosition changes.
 */
package app.filter.editor.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.filter.editor.listener.FrameSelectListener;

import beautyroom.tattoo.body.R;

import editor.common.app.util.ActivityUtils;
import editor.common.app.widget.sticker.StickerItem;

import java.util.List;

/** The row of pack icons above the sticker pages; the selected pack's icon is highlighted. */
public class StickerHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<StickerItem> items;
    public FragmentActivity activity;
    public FrameSelectListener listener;
    /**
     * Defaults to 0, so the first pack is highlighted before any call to setSelectedPosition.
     */
    public int selectedPosition;

    public StickerHeaderAdapter(List<StickerItem> items, FragmentActivity activity, FrameSelectListener listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    public void setItems(List<StickerItem> items) {
        this.items = items;
        // Replacing the list rebinds everything, but selectedPosition is left unchanged until it
        // is set again.
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView icon = new ImageView(activity);
        int size = ActivityUtils.getHeaderHeight();
        icon.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        icon.setPadding(6, 6, 6, 6);
        return new RecyclerView.ViewHolder(icon) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ImageView icon = (ImageView) holder.itemView;
        icon.setImageBitmap(StickerListAdapter.thumbnail(items.get(position)));
        // A background of 0 clears any highlight left over on a recycled view.
        icon.setBackgroundResource(position == selectedPosition ? R.color.colorPrimary : 0);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before the packs are known.
        return items == null ? 0 : items.size();
    }
}
