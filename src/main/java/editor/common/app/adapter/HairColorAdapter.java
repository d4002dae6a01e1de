/*
 * Builds each swatch in code as a 48 dp square TextView and colours it from
 * AppConfig.filterColors. The selected swatch is shown at full opacity and the rest at 0.6. A
 * position maps to a colour index as the position itself when showDefault is on and as position +
 * 1 when off, so index 0 always means none. A tap selects the swatch, rebinds every item and
 * reports the index to the listener.
 */
package editor.common.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import beautyroom.tattoo.body.R;

import editor.common.app.util.AppConfig;

/**
 * The hair colours of AppConfig.filterColors as swatches. With showDefault, index 0 is "none"
 * and colour k is at index k + 1; the selected swatch is marked.
 */
public class HairColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public boolean showDefault;
    /**
     * A colour index, not an adapter position. It starts at 0, which marks none when showDefault
     * is on and matches no swatch when it is off.
     */
    public int selectedIndex;
    public OnColorSelectListener listener;

    public HairColorAdapter(Context context) {
        this.context = context;
    }

    public void setShowDefault(boolean showDefault) {
        this.showDefault = showDefault;
        notifyDataSetChanged();
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView swatch = new TextView(context);
        int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // Margins are raw pixels, unlike the dp-based size.
        params.setMargins(4, 4, 4, 4);
        swatch.setLayoutParams(params);
        swatch.setGravity(Gravity.CENTER);
        return new RecyclerView.ViewHolder(swatch) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView swatch = (TextView) holder.itemView;
        // Example with five colours: showDefault on gives six items and position 3 shows
        // filterColors[2]; showDefault off gives five items and position 3 shows filterColors[3].
        int index = showDefault ? position : position + 1;
        swatch.setBackgroundColor(index == 0 ? Color.WHITE : AppConfig.filterColors[index - 1]);
        swatch.setText(index == 0 ? context.getString(R.string.none) : "");
        swatch.setTextColor(Color.BLACK);
        swatch.setAlpha(index == selectedIndex ? 1f : 0.6f);
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time, since the one captured at bind can be stale.
                int index = showDefault ? holder.getAdapterPosition() : holder.getAdapterPosition() + 1;
                setSelectedIndex(index);
                if (listener != null) {
                    listener.onColorSelected(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return AppConfig.filterColors.length + (showDefault ? 1 : 0);
    }

    public interface OnColorSelectListener {
        void onColorSelected(int index);
    }
}
