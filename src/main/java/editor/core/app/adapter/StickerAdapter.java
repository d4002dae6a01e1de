/*
 * Lists sticker packs for the shop and lets the user search them. A shown item is either an ad
 * row, with type 4 and a StickerImpl holding the ad, or a pack row showing its name and status;
 * every other type maps to view type 0 so all pack rows share one layout. The filter builds its
 * matches off the main thread, and publishResults clears and refills the shown list in place, so
 * the list the host passed in changes along with it.
 */
package editor.core.app.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.TextView;

import beautyroom.tattoo.body.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import editor.common.app.widget.sticker.StickerItem;
import editor.core.app.model.StickerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of shop packs, with the ad rows (type 4) that the host inserts into the shown list. The
 * search filter matches pack names in the source list and replaces the shown list with them.
 */
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public List<StickerItem> source;
    public List<StickerItem> shown;
    public Context context;
    public ItemClickListener listener;
    public int loadedCount;

    public StickerAdapter(LinearLayoutManager layoutManager, NestedScrollView scrollView, FragmentActivity activity,
                          List<StickerItem> source, List<StickerItem> shown, Context context, ItemClickListener listener) {
        this.source = source;
        this.shown = shown;
        this.context = context;
        this.listener = listener;
    }

    public void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 4 gets its own view type so ad rows and pack rows are never recycled into each
        // other.
        return shown.get(position).getType() == 4 ? 4 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An ad row starts as an empty FrameLayout, and the banner is added to it at bind time.
        View view = viewType == 4 ? new FrameLayout(context)
                : LayoutInflater.from(context).inflate(R.layout.item_sticker_shop, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final StickerItem item = shown.get(position);
        if (item.getType() == 4) {
            // A banner handed over unloaded is placed in its row and loaded there.
            Object ad = ((StickerImpl) item).getAd();
            // A view can have only one parent, so an AdView already placed in a row is not added
            // again; any other kind of ad object leaves the row empty.
            if (ad instanceof AdView && ((View) ad).getParent() == null) {
                ((FrameLayout) holder.itemView).addView((View) ad);
                ((AdView) ad).a(new AdRequest.Builder().a());
            }
            return;
        }
        ((TextView) holder.itemView.findViewById(R.id.txt_sticker_name)).setText(item.getFolderName());
        ((TextView) holder.itemView.findViewById(R.id.txt_sticker_status)).setText(item.getType() == 2
                ? R.string.downloaded : item.isPremium() ? R.string.premium : R.string.free);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time because rows may have moved since
                    // binding; it is NO_POSITION (-1) if the row was removed.
                    listener.onItemClick(item, shown, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // An empty or blank query is contained in every name, so it matches the whole
                // source.
                String text = query.toString().trim().toLowerCase();
                List<StickerItem> matches = new ArrayList<>();
                // Matches come only from source, so ad rows that exist only in the shown list
                // disappear after a search.
                for (StickerItem item : source) {
                    if (item.getFolderName().toLowerCase().contains(text)) {
                        matches.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                // Runs on the main thread; the shown list is refilled rather than replaced, and
                // notifyDataSetChanged rebinds every row.
                shown.clear();
                shown.addAll((List<StickerItem>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    public interface ItemClickListener {
        void onItemClick(StickerItem item, List<StickerItem> shownList, int position);
    }
}
