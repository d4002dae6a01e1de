/*
 * Shows each FilterItem as its thumbnail and processor name, marks the tapped row as selected, and
 * reports the tapped processor and its position to the FilterSelectListener.
 */
package app.filter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import beautyroom.tattoo.body.R;

import app.filter.listener.FilterSelectListener;
import app.filter.model.FilterItem;

import java.util.List;

/** The beauty filters as thumbnails with their names; a tap selects one (-1 before any tap). */
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<FilterItem> items;
    public Context context;
    public FilterSelectListener listener;
    public int selectedPosition = -1;

    public FilterAdapter(List<FilterItem> items, Context context, FilterSelectListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_filter_thumb, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final FilterItem item = items.get(position);
        ((ImageView) holder.itemView.findViewById(R.id.imv_filter_thumb)).setImageBitmap(item.thumbBitmap);
        ((TextView) holder.itemView.findViewById(R.id.txt_filter_name)).setText(item.processor.getName());
        // Rebinding is what moves the highlight: each bind sets the selected state from
        // selectedPosition alone.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current adapter position at tap time instead of the bound
                // position, which can be stale after items shift.
                selectedPosition = holder.getAdapterPosition();
                // Rebinds every row so the old selection loses its selected state and the new one
                // gains it. The listener is told only after the index is stored, so
                // getSelectedPosition already returns the new index inside the callback.
                notifyDataSetChanged();
                listener.onFilterSelected(item.processor, selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
