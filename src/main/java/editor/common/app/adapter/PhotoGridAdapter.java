/*
 * Shows each photo path as a square, centre-cropped thumbnail decoded on every bind, dimmed to
 * half opacity when the path is in chosen. Both lists belong to the caller and the adapter only
 * reads them. After the listener runs, every item is rebound so the dimming follows whatever the
 * listener changed.
 */
package editor.common.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import editor.photo.base.kit.model.state.image.BitmapLoader;

import java.util.List;

/** Photo files in a three-column grid; chosen ones are dimmed, and a tap goes to the listener. */
public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<String> photos;
    public List<String> chosen;
    public OnPhotoClickListener listener;

    public PhotoGridAdapter(List<String> photos, List<String> chosen, OnPhotoClickListener listener) {
        this.photos = photos;
        this.chosen = chosen;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        // Pixels, not dp: on a 1080 px wide screen each cell is 360 px, one third of the width.
        int size = parent.getResources().getDisplayMetrics().widthPixels / 3;
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setPadding(2, 2, 2, 2);
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final String photo = photos.get(position);
        ((ImageView) holder.itemView).setImageBitmap(BitmapLoader.loadFromFile(photo, 200));
        // contains compares path strings with equals, so the same file under a different path
        // string is not dimmed.
        holder.itemView.setAlpha(chosen.contains(photo) ? 0.5f : 1f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called with no null check, so the listener passed in must not be null.
                listener.onPhotoClick(photo);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(String photo);
    }
}
