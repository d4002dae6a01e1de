/*
 * Exercises the frame editor activity end to end under Robolectric: opening, saving, blending,
 * frames, rotate and flip, two-finger turns, crop, background patterns and the back button. Each
 * test opens the editor through the shared base class and drives it by clicks, direct field writes
 * or dispatched touch events. It then checks the saved file, an export, or the activity's own
 * fields. The colour checks depend on the test photo's layout: red in the upper left quarter,
 * yellow in the lower right, and blue in the lower left, which a right turn or a vertical flip
 * brings to the upper left. fingers builds raw multi-pointer events, and twoFingers chains them
 * into a complete two-finger gesture.
 */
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
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import beautyroom.tattoo.body.R;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Covers the editor screen's own controls: opening, saving, layout and gestures. Per-tool pixel
 * effects are left to EditorToolsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameEditorActivityTest extends EditorTestBase {

  @Test
  public void opensOnPhotoAndMissingPhotoEndsWithToast() throws Exception {
    // An existing photo must keep the activity alive and show the header text; a path to no file
    // must finish it with the loading error toast.
    FrameEditorActivity activity = open();
    assertFalse(activity.isFinishing());
    assertEquals("Editor", ((TextView) activity.findViewById(R.id.textView_header)).getText().toString());
    FrameEditorActivity missing = open(editorIntent("/nowhere/photo.jpg"));
    assertTrue(missing.isFinishing());
    assertEquals(missing.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void saveWritesJpegUnderDirectoryWithThePhoto() throws Exception {
    FrameEditorActivity activity = open();
    // The file is saved as JPEG because nothing here lowers opacity. The blend test shows the
    // other case.
    File saved = save(activity);
    assertTrue(saved.getPath(), saved.getPath().endsWith(".jpg"));
    assertEquals("PhotoEditor", saved.getParentFile().getName());
    Bitmap image = android.graphics.BitmapFactory.decodeFile(saved.getPath());
    // near is used instead of equality because JPEG compression shifts colours slightly.
    assertTrue(near(Color.RED, at(image, 0.25, 0.25)));
    assertTrue(near(Color.YELLOW, at(image, 0.75, 0.75)));

    // Deleting the folder and putting a plain file at its path makes the next save fail to create
    // the directory. The activity must then start no follow-up screen and show the save error
    // toast.
    saved.delete();
    saved.getParentFile().delete();
    saved.getParentFile().createNewFile();   // a file where the folder should be: nothing is written
    click(activity.getWindow().getDecorView(), R.id.button_save_pip_image);
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals(activity.getString(R.string.save_image_error_message), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void blendBelowFullOpacitySavesPng() throws Exception {
    FrameEditorActivity activity = open();
    click(activity.getWindow().getDecorView(), R.id.button_pip_blender);
    // With no frame chosen, the blender offers only the photo's opacity bar; the frame's bar stays
    // hidden.
    assertTrue(activity.findViewById(R.id.skb_pip_foreground).isShown());   // the photo's, without a frame
    assertFalse(activity.findViewById(R.id.skb_pip_background).isShown());
    ((SeekBar) activity.findViewById(R.id.skb_pip_foreground)).setProgress(120);
    // An opacity below full means the export has transparent pixels, so it is saved as PNG, which
    // keeps alpha, rather than JPEG.
    assertTrue(save(activity).getPath().endsWith(".png"));
  }

  @Test
  public void frameFromOverlayTabFramesTheExport() throws Exception {
    FrameEditorActivity activity = open();
    RecyclerView frames = activity.findViewById(R.id.rcv_frame_overlay_list);
    // The frame transparency bar only appears once a frame is chosen.
    assertFalse(activity.findViewById(R.id.skb_frame_overlay_transparent).isShown());
    // Position 1 is a frame, and the settle lets its bitmap load before the export.
    frames.findViewHolderForAdapterPosition(1).itemView.performClick();
    settle();
    Bitmap image = export(activity);
    // The border is probed at 2% of the width, half way down. A point at 30% must not have the
    // border colour, showing the frame surrounds the photo rather than covering it.
    assertTrue(near(0xFF7B4A22, at(image, 0.02, 0.5)));   // the wooden border
    assertFalse(near(0xFF7B4A22, at(image, 0.3, 0.3)));
  }

  @Test
  public void rotateAndFlipChangeTheExport() throws Exception {
    FrameEditorActivity activity = open();
    click(activity.getWindow().getDecorView(), R.id.button_pip_layout);
    View reset = activity.findViewById(R.id.nocrop_center);   // the last of the row
    // The reset button, the last in the row, must be laid out at more than 40 px wide and end
    // inside its parent, so the row does not push it off screen.
    assertTrue(reset.getWidth() > 40 && reset.getRight() <= ((View) reset.getParent()).getWidth());
    click(activity.getWindow().getDecorView(), R.id.button_straighten_rotate_right);
    Bitmap rotated = export(activity);
    // A right turn brings the lower left quarter, blue, to the upper left.
    assertTrue(near(Color.BLUE, at(rotated, 0.25, 0.25)));
    // Resets the rotation first, so the vertical flip acts on the photo as opened and again moves
    // the blue lower left to the upper left.
    click(activity.getWindow().getDecorView(), R.id.nocrop_center);
    click(activity.getWindow().getDecorView(), R.id.button_straighten_flip_vertical);
    assertTrue(near(Color.BLUE, at(export(activity), 0.25, 0.25)));   // upside down
  }

  /**
   * Builds one event with a pointer for each (x, y) pair; pointer ids follow argument order, so id
   * 0 is always the first finger. An odd trailing value is dropped by the integer division. Down
   * time and event time are both now.
   */
  static MotionEvent fingers(int action, float... xy) {
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
    for (int i = 0; i < properties.length; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    long now = SystemClock.uptimeMillis();
    return MotionEvent.obtain(now, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  /** Two fingers from (x, y): the second starts at (x + dx, y + dy), then moves to (x + toX, y + toY). */
  static void twoFingers(View view, float x, float y, float dx, float dy, float toX, float toY) {
    // Puts pointer index 1 into the action's index bits, so the event reports the second finger
    // going down.
    int second = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    view.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, x, y));
    view.dispatchTouchEvent(fingers(second, x, y, x + dx, y + dy));
    view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, x, y, x + toX, y + toY));
    // Swaps the down code for the up code and keeps the index bits, making this POINTER_UP for
    // index 1. It carries the moved position, so lifting adds no extra motion.
    view.dispatchTouchEvent(fingers(second - MotionEvent.ACTION_POINTER_DOWN + MotionEvent.ACTION_POINTER_UP, x, y, x + toX, y + toY));
    view.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, x, y));
  }

  @Test
  public void twoFingerTurnUnderAFrameTurnsThePhotoOnlyAsFarAsTheFingersTurn() throws Exception {
    FrameEditorActivity activity = open();
    RecyclerView frames = activity.findViewById(R.id.rcv_frame_overlay_list);
    frames.findViewHolderForAdapterPosition(1).itemView.performClick();
    settle();
    View photo = activity.editorView;
    // The second finger starts 100 px right of the first and ends at (89, 45) from it. atan2(45,
    // 89) is about 26.8 degrees, so the photo should turn by about 27, read back as -27 from the
    // matrix.
    twoFingers(photo, 160, 235, 100, 0, 89, 45);   // turned 27 degrees
    assertEquals(-27, activity.editorView.getRotationDegrees(activity.baseMatrix), 1);
    // The second finger starts 100 px straight below and ends 150 px straight below. The direction
    // between the fingers does not change, only the distance, so the rotation must stay at -27.
    twoFingers(photo, 160, 235, 0, 100, 0, 150);   // a plain pinch
    assertEquals(-27, activity.editorView.getRotationDegrees(activity.baseMatrix), 1);
  }

  @Test
  public void cropKeepsTheChosenRectangle() throws Exception {
    FrameEditorActivity activity = open();
    click(activity.getWindow().getDecorView(), R.id.button_pip_crop);
    // Writes the crop rectangle straight into the crop view instead of dragging its handles, so
    // the result width is known exactly: 150.
    activity.cropFragment.cropView.crop = new RectF(0, 0, 150, 200);
    click(activity.getWindow().getDecorView(), R.id.btn_crop_apply);
    assertEquals(150, activity.baseBitmap.getWidth());
    // (140, 190) lies inside the kept top-left rectangle, where the photo is red.
    assertEquals(Color.RED, activity.baseBitmap.getPixel(140, 190));
  }

  @Test
  public void backgroundPatternIsCroppedWithinItsOwnSize() throws Exception {
    // A 100x100 PNG, fully transparent since a new bitmap is blank, serves as both the photo and
    // the background. Its size differs from every pattern, so the final size shows which image was
    // cropped.
    File small = new File(photo().getParentFile(), "small.png");
    try (FileOutputStream out = new FileOutputStream(small)) {
      Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    FrameEditorActivity activity = open(editorIntent(small.getPath()).putExtra("fromFrame", -5).putExtra("background", small.getPath()));
    click(activity.getWindow().getDecorView(), R.id.button_pip);
    RecyclerView patterns = activity.findViewById(R.id.recyclerView_pattern);
    patterns.findViewHolderForAdapterPosition(1).itemView.performClick();   // a folder
    settle();
    patterns.findViewHolderForAdapterPosition(0).itemView.performClick();   // its first 120x160 pattern
    settle();
    click(activity.getWindow().getDecorView(), R.id.button_pip_crop);
    // Applying without moving the crop keeps the whole image. The result must have the chosen
    // pattern's 120x160 size, not the 100x100 of the file opened.
    click(activity.getWindow().getDecorView(), R.id.btn_crop_apply);        // the whole background
    assertEquals(120, activity.baseBitmap.getWidth());
    assertEquals(160, activity.baseBitmap.getHeight());
  }

  @Test
  public void backClosesTheOpenToolFirstThenAsksToDiscard() throws Exception {
    FrameEditorActivity activity = open();
    click(activity.getWindow().getDecorView(), R.id.button_pip_crop);
    // The first back only removes the crop fragment: the activity keeps running and the tool panel
    // collapses to zero height.
    activity.onBackPressed();
    settle();
    assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
    assertFalse(activity.isFinishing());
    assertEquals(0, activity.findViewById(R.id.pip_view_flipper).getHeight());   // no tool, no panel

    activity.onBackPressed();   // back to the empty page
    activity.onBackPressed();
    // The discard question is the latest dialog; its positive button must finish the editor.
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    settle();
    assertTrue(activity.isFinishing());
  }
}
