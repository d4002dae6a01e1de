/*
 * Checks that each sticker effect alters the saved bitmap in its own way: blur reaches past the
 * square's edge, motion blur spreads one way only, and focal zoom spreads sideways but not
 * downward. Each case starts from a fresh sticker, so effects never stack.
 */
package editor.common.app.widget.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

  /** A 60x60 sticker: a red square in the middle of a transparent bitmap. */
  private StickerView sticker() {
    Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
    Paint paint = new Paint();
    paint.setColor(Color.RED);
    // The square fills pixels 20 to 39 on both axes, so (30,30) is red while (10,30), (17,30),
    // (43,30) and (45,30) start fully transparent.
    new Canvas(bitmap).drawRect(20, 20, 40, 40, paint);
    return new StickerView(RuntimeEnvironment.getApplication(), bitmap, null, null, null, -1, null);
  }

  @Test
  public void effectsChangeTheSavedBitmap() {
    StickerView plain = sticker();
    Bitmap original = plain.getSavedStickerBitmap();
    assertEquals(Color.RED, original.getPixel(30, 30));
    assertEquals(0, original.getPixel(10, 30));

    StickerView blurred = sticker();
    blurred.setBlurSticker(6);
    assertNotEquals(0, Color.alpha(blurred.getSavedStickerBitmap().getPixel(17, 30)));  // soft edge
    StickerView moving = sticker();
    moving.setMotionBlur(16, 0);
    assertNotEquals(0, Color.alpha(moving.getSavedStickerBitmap().getPixel(45, 30)));   // trail to the right
    assertEquals(0, moving.getSavedStickerBitmap().getPixel(10, 30));
    StickerView zoomed = sticker();
    zoomed.setFocalZoom(100, 0);
    assertNotEquals(0, Color.alpha(zoomed.getSavedStickerBitmap().getPixel(43, 30)));   // wider, not taller
    // (30,43) lies as far below the centre as (43,30) lies to its right, so together the pair
    // tells horizontal spread from vertical spread.
    assertEquals(0, zoomed.getSavedStickerBitmap().getPixel(30, 43));
  }
}
