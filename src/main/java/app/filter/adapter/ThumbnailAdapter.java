/*
 * Shows one square thumbnail per entry of resIds, drawing the caller's source bitmap in slot 0 and
 * a decoded drawable in every other slot. The selection index sets each item's background, and
 * every tap goes through setSelectedIndex before the listeners hear of it.
 */
package app.filter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Thumbnails of the texture or light-overlay drawables, index 0 being "none" (the photo itself).
 * The selected item gets the selected colour behind it. A tap first updates the selection and
 * the value listener, then reports the click.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Bitmap source;
    public int[] resIds;
    public ItemClickListener clickListener;
    public ValueListener valueListener;
    /**
     * normalColor and selectedColor are passed to setBackgroundResource, so they must be resource
     * ids, not colour values.
     */
    public int normalColor;
    public int selectedColor;
    public int itemSize;
    public Context context;
    public int freeCount;
    /**
     * Starts at 0, so the "none" item is selected until setSelectedIndex or a tap changes it.
     */
    public int selectedIndex;

    public ThumbnailAdapter(Bitmap source, int[] resIds, ItemClickListener clickListener, int normalColor,
                            int selectedColor, int thumbSize, int itemSize, Context context, int freeCount) {
        this.source = source;
        this.resIds = resIds;
        this.clickListener = clickListener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.itemSize = itemSize;
        this.context = context;
        this.freeCount = freeCount;
    }

    public void setValueListener(ValueListener valueListener) {
        this.valueListener = valueListener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Rebinds all items because both the old and the new selected item need their background
        // reset.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        image.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        image.setPadding(6, 6, 6, 6);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ImageView image = (ImageView) holder.itemView;
        if (position == 0) {
            // Slot 0 draws source, so resIds[0] is never decoded and only counts toward
            // getItemCount.
            image.setImageBitmap(source);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half the width and half the height, a quarter of the pixels: a 512 by 512
            // drawable becomes 256 by 256. Decoding runs again on every bind.
            options.inSampleSize = 2;
            image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resIds[position], options));
        }
        image.setBackgroundResource(position == selectedIndex ? selectedColor : normalColor);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                // The order matters: the selection and backgrounds update first, then the optional
                // valueListener gets the index, then clickListener. Both listeners therefore see
                // getSelectedIndex already equal to the tapped index.
                setSelectedIndex(index);
                if (valueListener != null) {
                    valueListener.onValueChanged(index);
                }
                clickListener.onItemClick(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return resIds.length;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ValueListener {
        void onValueChanged(int value);
    }
}
