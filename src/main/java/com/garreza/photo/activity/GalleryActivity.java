/*
 * Reuses ListPhotoActivity's grid of saved photos, but hides its share button and opens
 * SaveAndShareActivity on a tapped photo instead of choosing it.
 */
package com.garreza.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import beautyroom.tattoo.body.R;

/** The collection of photos saved by the editor; a tap shows one, ready to share. */
public class GalleryActivity extends ListPhotoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_list_photo_share).setVisibility(View.GONE);
    }

    @Override
    public void onPhotoClick(String photo) {
        startActivity(new Intent(this, SaveAndShareActivity.class).putExtra("KEY_CHOOSE", photo));
    }
}
