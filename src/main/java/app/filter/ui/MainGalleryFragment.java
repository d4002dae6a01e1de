/*
 * Shows the device's images in a three-column grid. A tap either opens FrameEditorActivity on that
 * image or, in multiSelect mode, toggles it in the selected list. onCreateView only builds the
 * grid; loadGallery must be called afterwards to query the media store, newest first, and attach
 * the adapter, which is given both the photos and selected lists. The back button removes the
 * fragment from its manager.
 */
package app.filter.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import beautyroom.tattoo.body.R;

import com.garreza.photo.activity.FrameEditorActivity;

import editor.common.app.adapter.PhotoGridAdapter;
import editor.common.app.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's photos, newest first, in a grid. In the default mode a tap opens the editor on the
 * photo; with multiSelect taps mark photos instead. Back closes it.
 */
public class MainGalleryFragment extends Fragment {
    public static final int DEFAULT_MODE = 0;
    public boolean collageMode;
    public boolean multiSelect;
    public boolean showCamera;
    public int mode = DEFAULT_MODE;
    /**
     * Holds file paths from the media store's DATA column, newest first, and is refilled on each
     * loadGallery.
     */
    public List<String> photos = new ArrayList<>();
    /**
     * Only multiSelect mode changes this list, and a path appears at most once because a second
     * tap removes it.
     */
    public List<String> selected = new ArrayList<>();
    public RecyclerView grid;

    public void setCollageMode(boolean collageMode) {
        this.collageMode = collageMode;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_gallery, container, false);
        grid = rootView.findViewById(R.id.rcv_main_gallery);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rootView.findViewById(R.id.btn_main_gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
        return rootView;
    }

    /** Reads the photos from the media store and shows them. */
    public void loadGallery() {
        // Cleared first, so a second call does not append duplicates.
        photos.clear();
        try (Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // query may return null, in which case the grid is shown empty.
            while (cursor != null && cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
        }
        grid.setAdapter(new PhotoGridAdapter(photos, selected, new PhotoGridAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(String photo) {
                MainGalleryFragment.this.onPhotoClick(photo);
            }
        }));
    }

    public final void onPhotoClick(String photo) {
        if (multiSelect) {
            // remove reports whether the photo was there, so one call both unselects a chosen
            // photo and tells when to add a new one.
            if (!selected.remove(photo)) {
                selected.add(photo);
            }
            return;
        }
        Intent intent = new Intent(getContext(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", photo);
        intent.putExtra("MAX_SIZE", BitmapUtils.getMaxImageSize(getContext(), 1, 1500f));
        startActivity(intent);
    }

    public void navigateBack() {
        // commitAllowingStateLoss lets back work even after the activity has saved its state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
