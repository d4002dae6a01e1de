package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import beautyroom.tattoo.body.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrameEditorActivityTest extends EditorTestBase {

  @Test
  public void opensOnPhotoAndMissingPhotoEndsWithToast() throws Exception {
    assertFalse(open().isFinishing());
    FrameEditorActivity missing = open(editorIntent("/nowhere/photo.jpg"));
    assertTrue(missing.isFinishing());
    assertEquals(missing.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void saveWritesJpegUnderDirectoryWithThePhoto() throws Exception {
    File saved = save(open());
    assertTrue(saved.getPath(), saved.getPath().endsWith(".jpg"));
    assertEquals("PhotoEditor", saved.getParentFile().getName());
    Bitmap image = android.graphics.BitmapFactory.decodeFile(saved.getPath());
    assertTrue(near(Color.RED, at(image, 0.25, 0.25)));
    assertTrue(near(Color.YELLOW, at(image, 0.75, 0.75)));
  }

  @Test
  public void blendBelowFullOpacitySavesPng() throws Exception {
    FrameEditorActivity activity = open();
    ((SeekBar) activity.findViewById(R.id.skb_pip_foreground)).setProgress(120);
    assertTrue(save(activity).getPath().endsWith(".png"));
  }

  @Test
  public void frameFromOverlayTabFramesTheExport() throws Exception {
    FrameEditorActivity activity = open();
    RecyclerView frames = activity.findViewById(R.id.rcv_frame_overlay_list);
    frames.findViewHolderForAdapterPosition(1).itemView.performClick();
    settle();
    Bitmap image = export(activity);
    assertTrue(near(0xFF7B4A22, at(image, 0.02, 0.5)));   // the wooden border
    assertFalse(near(0xFF7B4A22, at(image, 0.3, 0.3)));
  }

  @Test
  public void rotateAndFlipChangeTheExport() throws Exception {
    FrameEditorActivity activity = open();
    click(activity.getWindow().getDecorView(), R.id.button_straighten_rotate_right);
    Bitmap rotated = export(activity);
    assertTrue(near(Color.BLUE, at(rotated, 0.25, 0.25)));
    click(activity.getWindow().getDecorView(), R.id.nocrop_center);
    click(activity.getWindow().getDecorView(), R.id.button_straighten_flip_vertical);
    assertTrue(near(Color.GREEN, at(export(activity), 0.25, 0.25)));
  }

  @Test
  public void cropKeepsTheChosenRectangle() throws Exception {
    FrameEditorActivity activity = open();
    click(activity.getWindow().getDecorView(), R.id.button_pip_crop);
    activity.cropFragment.cropView.crop = new RectF(0, 0, 150, 200);
    click(activity.getWindow().getDecorView(), R.id.btn_crop_apply);
    assertEquals(150, activity.baseBitmap.getWidth());
    assertEquals(Color.RED, activity.baseBitmap.getPixel(140, 190));
  }

  @Test
  public void backClosesTheOpenToolFirstThenAsksToDiscard() throws Exception {
    FrameEditorActivity activity = open();
    click(activity.getWindow().getDecorView(), R.id.button_pip_crop);
    activity.onBackPressed();
    settle();
    assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
    assertFalse(activity.isFinishing());

    activity.onBackPressed();   // back to the empty page
    activity.onBackPressed();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    settle();
    assertTrue(activity.isFinishing());
  }
}
