/*
 * Reads everything from the launching intent once in onCreate and keeps nothing in fields, so a
 * recreated activity reads the same extras again.
 */
package com.garreza.photo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import beautyroom.tattoo.body.R;

import editor.common.app.util.BitmapUtils;
import editor.photo.base.kit.model.state.image.BitmapLoader;

/** The body editor's screen: the photo at path, titled for hair colour when HairColor is set. */
public class SlimBodyActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing HairColor extra defaults to false and gives the body title; the photo is
        // decoded with the limit that getMaxImageSize returns for this screen.
        setContentView(R.layout.activity_slim_body);
        ((TextView) findViewById(R.id.txt_slim_body_title)).setText(
                getIntent().getBooleanExtra("HairColor", false) ? R.string.hair_color : R.string.body);
        ((ImageView) findViewById(R.id.imv_slim_body_photo)).setImageBitmap(BitmapLoader.loadFromFile(
                getIntent().getStringExtra("path"), BitmapUtils.getMaxImageSize(this, 1, 1500f)));
    }
}
