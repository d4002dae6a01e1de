/*
 * Loads a photo into a StickerEraserView, lets CutEraserFragment drive it, and on done saves the
 * erased bitmap before deciding where to go. The panel calls this activity for size, hardness,
 * erase or redraw mode, and undo or redo. The eraser view calls back when undo or redo
 * availability changes, and the activity passes that to the EraserView the panel attached. The
 * eraser's matrix starts as identity and is fitted to the view only on its first layout, so later
 * zooming is not undone by relayouts. Saving writes PNGs into the app's private files directory.
 */
package com.garreza.photo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import app.filter.ui.CutEraserFragment;
import app.photo.filter.util.MatrixUtils;
import app.photo.filter.view.eraser.EraserView;
import app.photo.filter.view.eraser.UndoRedoListener;

import beautyroom.tattoo.body.R;

import editor.common.app.util.BitmapUtils;
import editor.common.app.widget.sticker.StickerEraserView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Cuts a subject out of a photo by erasing around it (redraw paints it back, zoom moves the
 * photo). It opens the image at the extra path, else temp.png. Done writes the cut-out to
 * temp.png: with from -2 it returns RESULT_OK; with -3, -4 or -5 it opens the editor with the
 * cut-out as a sticker over a background (for -3 the editor's first background pattern, else
 * the uncut photo).
 */
public class CutActivity extends FragmentActivity implements CutEraserFragment.CutEraserListener, UndoRedoListener,
        StickerEraserView.EraserListener {
    public static final String TEMP = "temp.png";
    public static final String BACKGROUND = "cut_background.png";
    public StickerEraserView eraser;
    public EraserView eraserView;
    public Bitmap source;
    public int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        // -2, the default, means return to the caller; other values go to the editor.
        from = getIntent().getIntExtra("from", -2);
        String path = getIntent().getStringExtra("path");
        source = BitmapFactory.decodeFile(path != null ? path : getFileStreamPath(TEMP).getPath());
        // A missing or undecodable file ends the activity before any view is built.
        if (source == null) {
            finish();
            return;
        }
        eraser = new StickerEraserView(this, source, new Matrix(), this);
        eraser.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                if (oldRight - oldLeft == 0) {
                    eraser.matrix.set(MatrixUtils.fitMatrix(source, right - left, bottom - top));
                }
            }
        });
        ((FrameLayout) findViewById(R.id.cut_view_container)).addView(eraser);
        // The panel starts at size 40 and hardness 50; the onHardnessChanged(50) call below gives
        // the eraser the matching blur, so both agree from the start.
        CutEraserFragment panel = CutEraserFragment.newInstance(40, 50);
        panel.setListener(this);
        panel.setActionListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.cut_eraser_fragment_container, panel).commit();
        onHardnessChanged(50);
        findViewById(R.id.btn_cut_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    public final void done() {
        // If the cut-out cannot be written, nothing else happens and the activity stays open.
        if (!save(eraser.getSourceBitmap(), TEMP)) {
            return;
        }
        if (from == -2) {
            setResult(RESULT_OK);
        } else {
            // The uncut photo is saved too, and its path is passed both as the editor's image and
            // as its background extra.
            save(source, BACKGROUND);
            String background = getFileStreamPath(BACKGROUND).getPath();
            Intent intent = new Intent(this, FrameEditorActivity.class);
            intent.putExtra("selectedImagePath", background);
            intent.putExtra("MAX_SIZE", BitmapUtils.getMaxImageSize(this, 1, 1500f));
            intent.putExtra("fromFrame", from);
            intent.putExtra("background", background);
            intent.putExtra("selectedFrameType", 0);
            startActivity(intent);
        }
        // Reached in both branches, so the activity closes whether it returned a result or opened
        // the editor.
        finish();
    }

    public final boolean save(Bitmap bitmap, String name) {
        try (OutputStream out = new FileOutputStream(getFileStreamPath(name))) {
            // Returns compress's own result, so a write the encoder rejects counts as a failure
            // just like an IOException. PNG ignores the quality of 100.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void attachView(EraserView eraserView) {
        this.eraserView = eraserView;
    }

    @Override
    public void onSizeChanged(int sizeProgress) {
        // A progress of 0 still gives a 1-pixel stroke.
        eraser.setStrokeWidth(Math.max(1, sizeProgress));
    }

    /** Hardness 100 is a sharp edge; lower values soften it. */
    @Override
    public void onHardnessChanged(int hardnessProgress) {
        // For example, hardness 50 gives a radius of (100 - 50) / 4 = 12 with integer division,
        // and hardness 100 gives 0.
        eraser.setBlurRadius((100 - hardnessProgress) / 4);
    }

    @Override
    public void onEraseClick() {
        eraser.setIsRestore(false);
    }

    @Override
    public void onRedrawClick() {
        eraser.setIsRestore(true);
    }

    @Override
    public void onSizeTouchEnd() {
        // Width and blur changes are redrawn once the finger leaves the bar.
        eraser.invalidate();
    }

    @Override
    public void onHardnessTouchEnd() {
        eraser.invalidate();
    }

    @Override
    public void setEraseEnabled(boolean value) {
        eraser.setEraseEnabled(value);
    }

    @Override
    public void onUndo() {
        eraser.undo();
    }

    @Override
    public void onRedo() {
        eraser.redo();
    }

    @Override
    public void onUndoDisabled() {
        // These four callbacks forward the eraser's state to the panel, so attachView must have
        // run first.
        eraserView.setUndoEnabled(false);
    }

    @Override
    public void onRedoEnabled() {
        eraserView.setRedoEnabled(true);
    }

    @Override
    public void onRedoDisabled() {
        eraserView.setRedoEnabled(false);
    }

    @Override
    public void onUndoEnabled() {
        eraserView.setUndoEnabled(true);
    }
}
