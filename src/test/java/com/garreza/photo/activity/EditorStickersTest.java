/*
 * Robolectric tests of the editor's sticker, text, watermark and cut-out features, driven through
 * the real views. Helpers from EditorTestBase open the editor on the four-quarter photo and settle
 * background work after each click. The helpers here synthesise touch gestures, count near-white
 * pixels and count sticker views. Most tests add two stickers from the panel, act on them through
 * taps and buttons, and then check the sticker layer, the base bitmap or the exported file.
 */
package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import beautyroom.tattoo.body.R;
import editor.common.app.widget.sticker.StickerView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Stickers, text, the watermark and cut-outs on the photo. */
@RunWith(RobolectricTestRunner.class)
public class EditorStickersTest extends EditorTestBase {

  /**
   * Sends a down, a move and an up at 0, 10 and 20 ms. With equal start and end points this is a
   * tap; otherwise it is a drag from (x, y) to (toX, toY).
   */
  static void touch(View view, float x, float y, float toX, float toY) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, toY, 0));
  }

  /** Pixels near white: the watermark and texts are white, the photo has none. */
  static int whitePixels(Bitmap image) {
    int count = 0;
    for (int y = 0; y < image.getHeight(); y += 2) {
      for (int x = 0; x < image.getWidth(); x += 2) {
        int c = image.getPixel(x, y);
        count += Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200 ? 1 : 0;
      }
    }
    return count;
  }

  /** Opens sticker mode with the first two stickers of the panel; the second is moved aside. */
  static StickerView[] twoStickers(FrameEditorActivity activity) throws Exception {
    click(activity.getWindow().getDecorView(), R.id.button_pip_sticker);
    // The sticker list is the recycler inside the pager's first page.
    RecyclerView panel = ((ViewPager) activity.findViewById(R.id.vpg_fragment_sticker_frame)).getChildAt(0).findViewById(R.id.rcv_data);
    FrameLayout layer = activity.findViewById(R.id.sticker_view_container);
    for (int i = 0; i < 2; i++) {
      // performClick does not settle, so settle follows each panel click and the sticker view is
      // added before the next click.
      panel.findViewHolderForAdapterPosition(i).itemView.performClick();
      settle();
    }
    // Child 1 is the second sticker added. Dragging it 80 px right and down from its centre keeps
    // the two stickers from sharing a centre, so a later tap at one centre reaches one sticker.
    StickerView second = (StickerView) layer.getChildAt(1);
    float[] center = second.center();
    touch(second, center[0], center[1], center[0] + 80, center[1] + 80);
    return new StickerView[] {(StickerView) layer.getChildAt(0), second};
  }

  static void tap(StickerView sticker) {
    float[] center = sticker.center();
    touch(sticker, center[0], center[1], center[0], center[1]);
  }

  /**
   * Counts only StickerView children, so other views in the layer do not change the result.
   */
  static int stickerViews(FrameEditorActivity activity) {
    FrameLayout layer = activity.findViewById(R.id.sticker_view_container);
    int count = 0;
    for (int i = 0; i < layer.getChildCount(); i++) {
      count += layer.getChildAt(i) instanceof StickerView ? 1 : 0;
    }
    return count;
  }

  @Test
  public void stickerFromThePanelIsAddedMadeFainterAndBakedIn() throws Exception {
    FrameEditorActivity activity = open();
    StickerView sticker = twoStickers(activity)[0];
    tap(sticker);   // a tap selects it
    settle();
    ViewGroup options = activity.findViewById(R.id.ll_sticker_edit_option);
    for (int i = 0; i < options.getChildCount(); i++) {   // each option readable, on screen or in the scroller
      TextView option = (TextView) options.getChildAt(i);
      // Each option must have been laid out with a width and must show its label on a single line.
      assertTrue(option.getWidth() > 0 && option.getLineCount() == 1);
    }
    assertTrue(options.getRight() <= 320 || options.getParent() instanceof HorizontalScrollView);
    click(activity.getWindow().getDecorView(), R.id.btn_sticker_transparent);
    ((SeekBar) activity.findViewById(R.id.seekbar_sticker_opacity)).setProgress(100);
    assertEquals(100, sticker.getBitmapAlpha());

    click(activity.getWindow().getDecorView(), R.id.button_save_pip_image);   // done
    // Done bakes the stickers into the photo: no sticker views remain and the edit panel is
    // hidden.
    assertEquals(0, stickerViews(activity));
    assertFalse(activity.findViewById(R.id.fl_sticker_edit).isShown());
    // On a 300x400 image this point is (138, 188), in the red quarter.
    int baked = at(activity.baseBitmap, 0.46, 0.47);   // sticker blue over the red photo, faint
    // A bare photo pixel here would read red 255 and blue 0. Red between 120 and 235 with blue
    // above 40 means the sticker was blended in at partial opacity.
    assertTrue(Integer.toHexString(baked), Color.red(baked) > 120 && Color.red(baked) < 235 && Color.blue(baked) > 40);
  }

  @Test
  public void cancelInStickerModeDropsEveryStickerFromThePhoto() throws Exception {
    FrameEditorActivity activity = open();
    // The photo before any sticker is added, kept for comparison with the base bitmap after
    // cancel.
    Bitmap photo = activity.baseBitmap;
    twoStickers(activity);
    click(activity.getWindow().getDecorView(), R.id.button_cancel_pip_image);
    assertEquals(0, stickerViews(activity));
    assertFalse(activity.findViewById(R.id.fl_sticker_edit).isShown());
    // Samples a 10x10 grid at 0.05, 0.15 … 0.95 of width and height, and each sample must be
    // within near()'s tolerance of the original.
    for (double x = 0.05; x < 1; x += 0.1) {
      for (double y = 0.05; y < 1; y += 0.1) {
        assertTrue(near(at(photo, x, y), at(activity.baseBitmap, x, y)));
      }
    }
  }

  @Test
  public void deletingTheLastStickerEndsStickerModeSoSaveExports() throws Exception {
    FrameEditorActivity activity = open();
    StickerView[] stickers = twoStickers(activity);
    for (StickerView sticker : stickers) {
      tap(sticker);
      // corners[0] and corners[1] are the first corner's x and y; a tap there after selection
      // removes the sticker.
      float[] corners = sticker.corners();
      touch(sticker, corners[0], corners[1], corners[0], corners[1]);   // its delete icon
      settle();
    }
    assertEquals(0, stickerViews(activity));
    // save asserts that the save button now starts SaveAndShareActivity.
    save(activity);
  }

  @Test
  public void eraserChangesOnlyTheStickerItWasOpenedFor() throws Exception {
    FrameEditorActivity activity = open();
    StickerView[] stickers = twoStickers(activity);
    Bitmap photo = activity.baseBitmap;
    // Kept so the second sticker's bitmap can be checked by identity afterwards.
    Bitmap second = stickers[1].stickerBitmap;
    tap(stickers[0]);
    click(activity.getWindow().getDecorView(), R.id.btn_sticker_eraser);
    float[] center = stickers[0].center();
    // A 40 px horizontal stroke through the first sticker's centre, drawn on the brush view.
    touch(activity.blurFragment.brushView, center[0] - 20, center[1], center[0] + 20, center[1]);
    click(activity.getWindow().getDecorView(), R.id.btn_blur_apply);
    Bitmap erased = stickers[0].stickerBitmap;
    // The centre of the erased sticker's bitmap must be fully transparent.
    assertEquals(0, Color.alpha(erased.getPixel(erased.getWidth() / 2, erased.getHeight() / 2)));
    // assertSame checks identity: the other sticker and the photo must keep the very same bitmap
    // objects, not new ones.
    assertSame(second, stickers[1].stickerBitmap);
    assertSame(photo, activity.baseBitmap);
  }

  @Test
  public void motionBlurBarsReopenWhereTheyWereLeft() throws Exception {
    FrameEditorActivity activity = open();
    StickerView sticker = twoStickers(activity)[0];
    tap(sticker);
    click(activity.getWindow().getDecorView(), R.id.btn_sticker_motion_blur);
    SeekBar angle = activity.findViewById(R.id.seekbar_sticker_motion_blur_angle);
    angle.setProgress(25);
    // setProgress alone does not call the tracking callbacks, so the stop is sent by hand, as a
    // finished drag would send it.
    activity.seekBarListener.onStopTrackingTouch(angle);
    click(activity.getWindow().getDecorView(), R.id.btn_motion_blur_sticker_done);
    click(activity.getWindow().getDecorView(), R.id.btn_sticker_motion_blur);
    // After done and a reopen, the bar keeps progress 25 and the sticker reports angle 90 for that
    // progress.
    assertEquals(25, angle.getProgress());
    assertEquals(90, sticker.getMotionBlurAngle(), 0.01);
  }

  @Test
  public void longPressOnAStickerAddsACopyBesideIt() throws Exception {
    FrameEditorActivity activity = open();
    StickerView sticker = twoStickers(activity)[0];
    float[] center = sticker.center();
    long now = SystemClock.uptimeMillis();
    sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, center[0], center[1], 0));
    // Advancing the main looper by one second while the finger is down lets the long-press timeout
    // fire before the up event.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    sticker.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, center[0], center[1], 0));
    assertEquals(3, stickerViews(activity));
    StickerView copy = (StickerView) ((FrameLayout) activity.findViewById(R.id.sticker_view_container)).getChildAt(2);
    // The copy's centre sits 100 px to the right of the original's centre at the same height,
    // within 1 px.
    assertEquals(center[0] + 100, copy.center()[0], 1);
    assertEquals(center[1], copy.center()[1], 1);
  }

  @Test
  public void cutFromHomeOpensTheEditorWithTheCutOutOverThePhoto() throws Exception {
    android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
    // Moves the generated photo to temp.png in the app's files directory, where CutActivity takes
    // its input.
    photo().renameTo(app.getFileStreamPath("temp.png"));   // what the crop step wrote
    CutActivity cutter = Robolectric.buildActivity(CutActivity.class,
        new Intent(app, CutActivity.class).putExtra("from", -5)).setup().get();
    settle();
    click(cutter.getWindow().getDecorView(), R.id.btn_cut_done);
    Intent editor = shadowOf(cutter).getNextStartedActivity();
    assertEquals(-5, editor.getIntExtra("fromFrame", 0));
    assertEquals(0, editor.getIntExtra("selectedFrameType", -1));

    FrameEditorActivity activity = open(editor);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.button_pip).getVisibility());
    // (50, 100) is in the red top-left quarter of the 300x400 photo.
    assertEquals(Color.RED, activity.baseBitmap.getPixel(50, 100));   // the photo as background
    StickerView cutOut = (StickerView) ((FrameLayout) activity.findViewById(R.id.sticker_view_container)).getChildAt(0);
    // The cut-out keeps the photo's 300 px width.
    assertEquals(300, cutOut.stickerBitmap.getWidth());
  }

  @Test
  public void shopButtonOpensTheShopAndADownloadedPackGetsItsPage() throws Exception {
    // AppConfig.shopConfig is static, so the test sets it up with one pack named hearts and clears
    // it at the end for later tests.
    editor.common.app.util.AppConfig.shopConfig = new editor.common.app.util.AppConfig.ShopConfig("http://localhost/config.json");
    editor.common.app.util.AppConfig.shopConfig.getStickers().add(
        new editor.common.app.widget.sticker.StickerItem("hearts", "", "", "hearts"));
    FrameEditorActivity activity = open();
    click(activity.getWindow().getDecorView(), R.id.button_pip_sticker);
    click(activity.getWindow().getDecorView(), R.id.btn_sticker_shop);
    Intent shop = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());

    // Creates the hearts pack folder with two images, as a finished download would leave it.
    File pack = new File(editor.common.app.util.BitmapUtils.getStickerDir(activity, "/s/", ""), "hearts");
    pack.mkdirs();
    photo().renameTo(new File(pack, "heart_1.png"));
    photo().renameTo(new File(pack, "heart_2.png"));
    // The shop result reports a completed download and asks to use the hearts pack.
    shadowOf(activity).receiveResult(shop, Activity.RESULT_OK,
        new Intent().putExtra("is_download_completed", true).putExtra("is_use_sticker", "hearts"));
    settle();
    // The pack that was used must come first in the pager and be selected.
    assertEquals(0, activity.shopFragment.pagerAdapter.findPosition("hearts"));
    assertEquals(0, ((ViewPager) activity.findViewById(R.id.vpg_fragment_sticker_frame)).getCurrentItem());
    assertEquals(3, activity.shopFragment.pagerAdapter.getCount());   // the pack, then the two bundled ones
    editor.common.app.util.AppConfig.shopConfig = null;
  }

  @Test
  public void textIsDrawnIntoTheExport() throws Exception {
    FrameEditorActivity activity = open();
    // Baseline count taken before any text, because the watermark is white too.
    int before = whitePixels(export(activity));
    click(activity.getWindow().getDecorView(), R.id.button_pip_text);
    ((EditText) activity.findViewById(R.id.edt_text_entry)).setText("Hello");
    click(activity.getWindow().getDecorView(), R.id.btn_text_done);
    Bitmap text = export(activity);
    // More than 20 extra samples, about 80 real pixels at the 2-px sampling, show that the text
    // was drawn.
    assertTrue(whitePixels(text) > before + 20);
    assertEquals(0, whitePixels(Bitmap.createBitmap(text, 0, 0, text.getWidth(), text.getHeight() / 4)));   // not at the top
  }

  @Test
  public void watermarkIsInTheExportUntilNoneIsChosen() throws Exception {
    FrameEditorActivity activity = open();
    Bitmap marked = export(activity);
    Rect mark = activity.waterMarkView.bounds();
    long now = SystemClock.uptimeMillis();   // a tap on the watermark closes the frames page
    // A down and an up at the same instant and point form a tap, not a long press.
    activity.waterMarkView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, mark.centerX(), mark.centerY(), 0));
    activity.waterMarkView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, mark.centerX(), mark.centerY(), 0));
    click(activity.getWindow().getDecorView(), R.id.button_pip_watermark);
    // The watermark panel must offer a none choice.
    assertTrue(activity.findViewById(R.id.imvNone).isShown());
    click(activity.getWindow().getDecorView(), R.id.imvNone);
    Bitmap clean = export(activity);
    // Without a watermark the export has no near-white pixels, because the photo contains none.
    assertEquals(0, whitePixels(clean));
    assertTrue(whitePixels(marked) > 10);
    // The crop starts at half width and half height and is half as large, so white pixels in it
    // place the mark in that quarter.
    assertTrue(whitePixels(marked.createBitmap(marked, marked.getWidth() / 2, marked.getHeight() / 2,
        marked.getWidth() / 2, marked.getHeight() / 2)) > 10);   // in the bottom-right corner
  }

  @Test
  public void cutOutFromTheGalleryBecomesASticker() throws Exception {
    FrameEditorActivity activity = open();
    click(activity.getWindow().getDecorView(), R.id.button_pip_cut);
    Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    // JPEG has no alpha channel, so any transparency in the sticker must come from the eraser.
    File jpeg = new File(activity.getCacheDir(), "photo.jpg");   // opaque, as a camera's
    try (FileOutputStream out = new FileOutputStream(jpeg)) {
      BitmapFactory.decodeFile(photo().getPath()).compress(Bitmap.CompressFormat.JPEG, 100, out);
    }
    // The chooser result carries a file Uri, and the editor must answer it by starting CutActivity
    // for a result.
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
    Intent cut = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
    // from -2 marks a start from the editor's cut button, unlike -5 from home.
    assertEquals(-2, cut.getIntExtra("from", 0));

    CutActivity cutter = Robolectric.buildActivity(CutActivity.class, cut).setup().get();
    settle();
    touch(cutter.eraser, 2, 2, 300, 2);   // erase along the top edge
    click(cutter.getWindow().getDecorView(), R.id.btn_cut_done);
    assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());

    // The cut result carries no data, so the editor must locate the cut-out without it.
    shadowOf(activity).receiveResult(cut, Activity.RESULT_OK, null);
    settle();
    StickerView sticker = (StickerView) ((FrameLayout) activity.findViewById(R.id.sticker_view_container)).getChildAt(0);
    assertEquals(300, sticker.stickerBitmap.getWidth());
    // (150, 0) lies on the erased top edge and must be transparent, while (50, 100) in the red
    // quarter stays red within JPEG error.
    assertEquals(0, Color.alpha(sticker.stickerBitmap.getPixel(150, 0)));    // erased
    assertTrue(near(Color.RED, sticker.stickerBitmap.getPixel(50, 100)));   // kept
    // The temporary cut_background.png in the files directory must be gone once the sticker is
    // added.
    assertFalse(new File(activity.getFilesDir(), "cut_background.png").exists());
  }
}
