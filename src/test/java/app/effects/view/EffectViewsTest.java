/*
 * Robolectric checks of the pixel output of two effect views on small bitmaps. Each test builds a
 * source image with sharp colour edges, switches modes through the view's setters and reads
 * getPreview or getBitmap, then compares single pixels or whole bitmaps with the source.
 */
package app.effects.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import com.garreza.photo.widgets.effect.BlurEffectView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EffectViewsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  /** 120x90: white, with black and colour bars, so shifts and blurs show. */
  static Bitmap photo() {
    Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(Color.WHITE);
    Paint paint = new Paint();
    for (int x = 0; x < 120; x += 30) {
      paint.setColor(x % 60 == 0 ? Color.BLACK : Color.rgb(30, 160, 90));
      canvas.drawRect(x, 0, x + 12, 90, paint);
    }
    return bitmap;
  }

  @Test
  public void imageEffectSplitsChannelsAndFadesWithoutRenderer() {
    Bitmap source = photo();
    ImageEffectView view = new ImageEffectView(context, source);
    view.setTranslateValues(8);
    view.setMode(0);
    Bitmap split = view.getPreview();
    assertFalse("channel split moves colour", split.sameAs(source));

    view.setTranslateValues(100);
    view.setMode(17);
    Bitmap faded = view.getPreview();
    // x 45 lies between the bars at 30..42 and 60..72, so this pixel was white in the source.
    assertEquals(Color.RED, faded.getPixel(60 - 15, 45));       // white under the red strip
    assertEquals(Color.WHITE, faded.getPixel(5 + 110, 45));     // outside the strip
    // The mode 17 preview must not carry over the mode 0 result at this pixel.
    assertNotEquals(split.getPixel(60 - 15, 45), faded.getPixel(60 - 15, 45));
  }

  @Test
  public void rippleKeepsItsOwnGridAfterAChannelSplit() {
    Bitmap source = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
    new Canvas(source).drawColor(Color.BLUE);
    // A new Paint is black by default, so x 0..99 is black and x 100..199 stays blue.
    new Canvas(source).drawRect(0, 0, 100, 200, new Paint());   // black left half
    ImageEffectView view = new ImageEffectView(context, source);
    view.setMode(19);
    view.getPreview();
    view.setMode(0);
    view.getPreview();
    view.setMode(19);
    // (190, 10) is in the blue half of the source, and mode 19 run after mode 0 must still show
    // blue there.
    assertEquals(Color.BLUE, view.getPreview().getPixel(190, 10));   // not the left half, enlarged
  }

  @Test
  public void blurEffectLayerDiffersFromSourceInEveryMode() {
    Bitmap source = photo();
    BlurEffectView view = new BlurEffectView(context, source);
    view.setMatrixSetup(new Matrix());
    for (int mode = 0; mode <= 2; mode++) {
      view.setModeView(mode);
      view.setBlurFocal(0.05f);
      view.setMotionDistance(4, 0);
      view.setAngleMotion(10);
      view.setValueBlurRadius(10);
      assertFalse("mode " + mode, view.getBitmap().sameAs(source));
    }
    Matrix scale = new Matrix();
    scale.setScale(2, 3);
    view.setMatrixSetup(scale);
    // A matrix that scales x by 2 and y by 3 must report 3 as the view's y scale.
    assertEquals(3f, view.getYScale(), 0f);
  }
}
