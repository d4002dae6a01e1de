/*
 * Shows the image file named by the KEY_CHOOSE extra and offers two ways on: a share chooser for
 * that file, or a return to MainActivity flagged editMore. The path is read once in onCreate and
 * kept in path for the share click.
 */
package com.garreza.photo.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import beautyroom.tattoo.body.R;

import editor.common.app.util.BitmapUtils;

import java.io.File;

/** Shows the image just saved (KEY_CHOOSE) and shares it, or goes home to edit another photo. */
public class SaveAndShareActivity extends FragmentActivity {
    public String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_share);
        // BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves the
        // image view empty.
        path = getIntent().getStringExtra("KEY_CHOOSE");
        ((ImageView) findViewById(R.id.imv_saved_image)).setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.btn_share_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, BitmapUtils.getUriForFile(SaveAndShareActivity.this, new File(path), false));
                // Lets the app picked in the chooser read the content URI put in EXTRA_STREAM;
                // without it the receiver can be refused access to the file.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
        findViewById(R.id.btn_edit_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP drops any activities above an existing MainActivity in
                // the task, and finish then closes this screen as well.
                startActivity(new Intent(SaveAndShareActivity.this, MainActivity.class).putExtra("editMore", true)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });
    }
}
