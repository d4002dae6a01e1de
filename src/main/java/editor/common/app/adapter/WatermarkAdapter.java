/*
 * A PatternAdapter fixed to single selection. After the base binding, it sets every row to 0.4
 * opacity while hasNoneOption is on and nothing is selected.
 */
package editor.common.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import editor.common.app.widget.sticker.StickerItem;

import java.util.List;

/** The watermark styles; with a "none" option, the styles are dimmed while none is chosen. */
public class WatermarkAdapter extends PatternAdapter {
    public boolean hasNoneOption;

    public WatermarkAdapter(List<StickerItem> items, Context context, int itemLayoutRes) {
        super(items, context, itemLayoutRes);
        setSingleSelection(true);
    }

    public void setHasNoneOption(boolean hasNoneOption) {
        // Does not refresh the list; the new value shows on the next bind.
        this.hasNoneOption = hasNoneOption;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setAlpha(hasNoneOption && selectedIndex < 0 ? 0.4f : 1f);
    }
}
