/*
 * Inflates itemLayoutRes for each item and fills its image, label and check mark from a
 * caller-owned list of StickerItem. The thumbnail is decoded again on every bind through image,
 * which is public and static and needs no adapter. Selection is a single index, -1 for none, and
 * it only counts while singleSelection is on. A tap updates the selection, rebinds every row and
 * then passes the item and its index to the listener.
 */
package editor.common.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import beautyroom.tattoo.body.R;

import editor.common.app.widget.sticker.StickerItem;
import editor.photo.base.kit.model.state.image.BitmapLoader;

import java.io.File;
import java.util.List;

/**
 * A row of frames or patterns: drawables (type 0), assets, or bitmaps. With single selection the
 * selected item is marked (with a check when showCheck); a tap on it again clears the selection
 * when allowDeselect.
 */
public class PatternAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Passed to BitmapLoader as the size for every thumbnail.
     */
    public static final int THUMB_SIZE = 160;
    public List<StickerItem> items;
    public Context context;
    public int itemLayoutRes;
    public boolean singleSelection;
    /**
     * Setters other than setSelectedIndex do not refresh the list, so their values take effect on
     * the next bind.
     */
    public boolean showLabel = true;
    public boolean showCheck;
    public boolean allowDeselect = true;
    public int selectedIndex = -1;
    public OnItemClickListener listener;

    public PatternAdapter(List<StickerItem> items, Context context, int itemLayoutRes) {
        this.items = items;
        this.context = context;
        this.itemLayoutRes = itemLayoutRes;
    }

    /** Items are decoded as they are shown, so there is no loading state to show. */
    public void setLoadingEnabled(boolean loadingEnabled) {
    }

    public void setSingleSelection(boolean singleSelection) {
        this.singleSelection = singleSelection;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public void setAllowDeselect(boolean allowDeselect) {
        this.allowDeselect = allowDeselect;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public StickerItem getItem(int position) {
        return items.get(position);
    }

    public static Bitmap image(Context context, StickerItem item) {
        if (item.getType() == 0) {
            return BitmapLoader.loadFromResource(context, item.resId, THUMB_SIZE);
        }
        // Items of other types use assetPath when it is set and otherwise fall back to the item's
        // own bitmap.
        return item.assetPath != null ? BitmapLoader.loadFromAsset(item.assetPath, THUMB_SIZE) : item.getBitmap();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(itemLayoutRes, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        StickerItem item = items.get(position);
        // With singleSelection off, no row is ever marked, whatever selectedIndex holds.
        boolean selected = singleSelection && position == selectedIndex;
        ((ImageView) holder.itemView.findViewById(R.id.imv_pattern)).setImageBitmap(image(context, item));
        TextView label = holder.itemView.findViewById(R.id.txt_pattern_label);
        label.setVisibility(showLabel && item.assetPath != null ? View.VISIBLE : View.GONE);
        // The label is the asset's folder name, for example cat for stickers/cat/1.png. The path
        // needs a parent folder, because getParentFile returns null otherwise.
        label.setText(item.assetPath != null ? new File(item.assetPath).getParentFile().getName() : "");
        holder.itemView.findViewById(R.id.imv_pattern_check).setVisibility(showCheck && selected ? View.VISIBLE : View.GONE);
        holder.itemView.setSelected(selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (singleSelection) {
                    // Example: with 2 selected, tapping 2 clears the selection to -1 when
                    // allowDeselect is set and keeps 2 when it is not; tapping 4 selects 4. The
                    // listener is told either way.
                    setSelectedIndex(allowDeselect && index == selectedIndex ? -1 : index);
                }
                if (listener != null) {
                    listener.onItemClick(items.get(index), index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(StickerItem item, int position);
    }
}
