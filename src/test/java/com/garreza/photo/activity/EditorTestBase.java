/*
 * Shared setup for the editor tests. photo writes a 300x400 PNG of four coloured quarters to the
 * cache, editorIntent and open start FrameEditorActivity on it, and settle, click, save and export
 * drive the activity and wait for its background work. at and near read pixels and compare them
 * with the tolerance a JPEG export needs.
 */
package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import beautyroom.tattoo.body.R;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the editor as MainActivity does, on a 300x400 photo of four coloured quarters. */
public abstract class EditorTestBase {
  static final int[] QUARTERS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

  static File photo() throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    for (int i = 0; i < 4; i++) {
      paint.setColor(QUARTERS[i]);
      // Quarter i sits at column i % 2 and row i / 2: red at (0,0)-(150,200), green at
      // (150,0)-(300,200), blue at (0,200)-(150,400) and yellow at (150,200)-(300,400).
      canvas.drawRect(i % 2 * 150, i / 2 * 200, i % 2 * 150 + 150, i / 2 * 200 + 200, paint);
    }
    // The file name is always the same, so each call overwrites the previous photo, and a caller
    // that renames it takes that copy away.
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  static Intent editorIntent(String path) {
    return new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
        .putExtra("selectedImagePath", path)
        .putExtra("isSession", false)
        .putExtra("MAX_SIZE", 1500)
        .putExtra("selectedFrameType", -1);
  }

  static FrameEditorActivity open(Intent intent) throws Exception {
    // setup creates, starts and resumes the activity and makes it visible; settle then lets its
    // image loading finish.
    FrameEditorActivity activity = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
    settle();
    return activity;
  }

  static FrameEditorActivity open() throws Exception {
    return open(editorIntent(photo().getPath()));
  }

  /** Runs the main looper while background work (filters, saving, loading) finishes. */
  static void settle() throws Exception {
    // 25 rounds of a 20 ms sleep followed by an idle give background threads at least 500 ms to
    // post their results to the main looper.
    for (int i = 0; i < 25; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  static void click(View root, int id) throws Exception {
    root.findViewById(id).performClick();
    settle();
  }

  /** Taps save with the storage permission granted; returns the image SaveAndShareActivity gets. */
  static File save(FrameEditorActivity activity) throws Exception {
    shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    click(activity.getWindow().getDecorView(), R.id.button_save_pip_image);
    // The export path travels in the KEY_CHOOSE extra of the started SaveAndShareActivity intent.
    Intent share = shadowOf(activity).getNextStartedActivity();
    assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
    return new File(share.getStringExtra("KEY_CHOOSE"));
  }

  static Bitmap export(FrameEditorActivity activity) throws Exception {
    return BitmapFactory.decodeFile(save(activity).getPath());
  }

  /** The pixel at a fraction of the image's width and height. */
  static int at(Bitmap image, double x, double y) {
    // Truncates: x 0.46 of width 300 is pixel 138.
    return image.getPixel((int) (image.getWidth() * x), (int) (image.getHeight() * y));
  }

  /** Colours within a JPEG's error of each other. */
  static boolean near(int a, int b) {
    // Each channel must differ by less than 24, so red 255 and 232 match while 255 and 231 do not.
    return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.green(a) - Color.green(b)) < 24
        && Math.abs(Color.blue(a) - Color.blue(b)) < 24;
  }
}
