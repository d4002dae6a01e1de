/*
 * Builds a three-column grid from an optional IMAGE_PATH plus the image files in the app's folder
 * under external storage, in reverse order of their paths, and keeps a capped list of chosen
 * paths. The grid's adapter receives both lists and reports taps to onPhotoClick, which subclasses
 * may replace. The share button sends every chosen photo through the system chooser.
 */
package com.garreza.photo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import beautyroom.tattoo.body.R;

import editor.common.app.adapter.PhotoGridAdapter;
import editor.common.app.util.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The photos saved by the editor (under the directory folder), plus IMAGE_PATH when given and
 * already chosen. Up to KEY_MAX_COUNT of them can be chosen and shared.
 */
public class ListPhotoActivity extends FragmentActivity {
    public List<String> photos = new ArrayList<>();
    public List<String> chosen = new ArrayList<>();
    public int maxCount;
    public RecyclerView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_photo);
        // With the default of 1, choosing a new photo replaces the previous one.
        maxCount = getIntent().getIntExtra("KEY_MAX_COUNT", 1);
        String imagePath = getIntent().getStringExtra("IMAGE_PATH");
        if (imagePath != null) {
            photos.add(imagePath);
            chosen.add(imagePath);
        }
        // listFiles gives null when the folder is missing or unreadable; then only IMAGE_PATH, if
        // given, is shown.
        File[] saved = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory)).listFiles();
        if (saved != null) {
            Arrays.sort(saved, Collections.reverseOrder());
            for (File file : saved) {
                if (BitmapUtils.isImageFile(file.getName())) {
                    photos.add(file.getPath());
                }
            }
        }
        grid = findViewById(R.id.rcv_list_photo);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(new PhotoGridAdapter(photos, chosen, new PhotoGridAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(String photo) {
                ListPhotoActivity.this.onPhotoClick(photo);
            }
        }));
        findViewById(R.id.btn_list_photo_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    /** Chooses or unchooses the photo; past the maximum the oldest choice is dropped. */
    public void onPhotoClick(String photo) {
        if (!chosen.remove(photo)) {
            chosen.add(photo);
            // For example, with maxCount 2 and chosen [a, b], tapping c gives [b, c].
            if (chosen.size() > maxCount) {
                chosen.remove(0);
            }
        }
    }

    public final void share() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String photo : chosen) {
            // Each file becomes a URI through BitmapUtils, and the read grant below lets the
            // receiving app open them.
            uris.add(BitmapUtils.getUriForFile(this, new File(photo), false));
        }
        if (uris.isEmpty()) {
            return;
        }
        // One photo uses ACTION_SEND with a single stream; several use ACTION_SEND_MULTIPLE with a
        // list.
        Intent share = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        share.setType("image/*");
        if (uris.size() == 1) {
            share.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }
}
