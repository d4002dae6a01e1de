/*
 * Drives each editor tool from its toolbar button and its apply button, then checks the pixels of
 * the photo bitmap that the activity holds. Most tests go through applyTool, which keeps
 * baseBitmap from before the clicks and asserts that it differs afterwards, so a tool that does
 * nothing fails before any pixel check. The glitch, picture-in-picture and adjustment tests drive
 * their panels directly, because those tools open from intent extras or need a tab and a list item
 * chosen first. The pixel probes are placed near a colour edge of the shared test photo, where
 * mixing or greying shows up.
 */
package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import beautyroom.tattoo.body.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each tool of the editor, applied from its button: the photo's pixels change as the tool says. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest extends EditorTestBase {

  /**
   * Returns the new baseBitmap for the caller's pixel checks. sameAs compares size, config and
   * pixels, so if a tool drew into the same bitmap object, before and after would be one object
   * and the assertion would fail. Each tool must therefore leave a new bitmap in the field.
   */
  private static Bitmap applyTool(FrameEditorActivity activity, int button, int apply) throws Exception {
    Bitmap before = activity.baseBitmap;
    click(activity.getWindow().getDecorView(), button);
    click(activity.getWindow().getDecorView(), apply);
    assertFalse("the photo changed", activity.baseBitmap.sameAs(before));
    return activity.baseBitmap;
  }

  @Test
  public void blurSoftensTheEdgesBetweenColours() throws Exception {
    Bitmap result = applyTool(open(), R.id.button_pip_blur, R.id.btn_blur_apply);
    // The test expects an untouched pixel at (149, 100) to be pure red. Red falling below 250
    // while green rises above 5 can only come from a blur pulling in the neighbouring colour.
    int edge = result.getPixel(149, 100);
    assertTrue(Color.red(edge) < 250 && Color.green(edge) > 5);   // red mixed with green
  }

  @Test
  public void colourSplashGreysThePhotoWherePaintedNothing() throws Exception {
    // Colour splash reuses the blur panel's apply button id. With nothing painted, every pixel
    // should be grey, and a grey pixel has equal red and green, which a coloured photo pixel would
    // not.
    Bitmap result = applyTool(open(), R.id.button_pip_color, R.id.btn_blur_apply);
    int pixel = result.getPixel(50, 50);
    assertEquals(Color.red(pixel), Color.green(pixel));
  }

  @Test
  public void motionBlurTrailsColoursAcross() throws Exception {
    Bitmap result = applyTool(open(), R.id.button_pip_motion, R.id.btn_effect_apply);
    // Column 145 is four pixels inside the red run that ends at 149, so it stays pure red unless
    // the blur drags colour sideways across the edge.
    assertNotEquals(Color.RED, result.getPixel(145, 100));
  }

  @Test
  public void blurEffectAppliesItsLayer() throws Exception {
    // There is no pixel check here: the changed-bitmap assertion inside applyTool is the whole
    // test, with btnSave as this panel's apply button.
    applyTool(open(), R.id.button_pip_blur_effect, R.id.btnSave);
  }

  @Test
  public void glitchAndPipOpenFromTheirExtrasAndApply() throws Exception {
    // The openGlitch extra opens the glitch tool directly, so no toolbar button is clicked; the
    // glitch button's visibility shows the tool is active.
    FrameEditorActivity glitch = open(editorIntent(photo().getPath()).putExtra("openGlitch", true));
    assertEquals(View.VISIBLE, glitch.findViewById(R.id.button_pip_glitch).getVisibility());
    Bitmap before = glitch.baseBitmap;
    click(glitch.getWindow().getDecorView(), R.id.btn_effect_apply);
    assertFalse(glitch.baseBitmap.sameAs(before));

    // In picture-in-picture, column 149 is probed twice: row 100 lies in the sharp inner photo and
    // must stay exactly red, while row 20 lies in the blurred surround and must not.
    FrameEditorActivity pip = open(editorIntent(photo().getPath()).putExtra("openPIP", true));
    click(pip.getWindow().getDecorView(), R.id.btn_effect_apply);
    assertNotEquals(Color.RED, pip.baseBitmap.getPixel(149, 20));    // the blurred photo around
    assertEquals(Color.RED, pip.baseBitmap.getPixel(149, 100));      // the sharp photo inside
  }

  @Test
  public void adjustmentBeautyBarFadesTheChosenFilter() throws Exception {
    FrameEditorActivity activity = open();
    click(activity.getWindow().getDecorView(), R.id.button_pip_adj);
    View panel = activity.findViewById(R.id.pip_effect_fragment_container);
    ((TabLayout) panel.findViewById(R.id.tabLayoutFilter)).getTabAt(2).select();
    // Tab selection is applied through posted work, so the looper runs before the beauty list is
    // read.
    settle();
    RecyclerView filters = panel.findViewById(R.id.beauty_RecyclerView);
    // Picks the last entry of the beauty list, whichever filter that is, and waits again so the
    // choice is applied before the seek bar moves.
    filters.findViewHolderForAdapterPosition(filters.getAdapter().getItemCount() - 1).itemView.performClick();
    settle();
    ((android.widget.SeekBar) panel.findViewById(R.id.beauty_filter_transparent)).setProgress(128);
    click(panel, R.id.btn_full_effect_apply);
    // Reads previewBitmap rather than baseBitmap, because this panel's apply writes the faded
    // result to the preview. The seek progress of 128 should come through as the pixel's alpha,
    // within 2.
    int edge = activity.previewBitmap.getPixel(149, 100);   // the filter's blur, half transparent
    // The hex string becomes the failure message, so a wrong pixel is shown in full.
    assertTrue(Integer.toHexString(edge), Color.green(edge) > 5 && Math.abs(Color.alpha(edge) - 128) < 3);
  }

  @Test
  public void adjustmentTextureChangesTheExport() throws Exception {
    FrameEditorActivity activity = open();
    // Exports once before any adjustment, giving a baseline at the same sample point to compare
    // against.
    Bitmap plain = export(activity);
    click(activity.getWindow().getDecorView(), R.id.button_pip_adj);
    View panel = activity.findViewById(R.id.pip_effect_fragment_container);
    ((TabLayout) panel.findViewById(R.id.tabLayoutFilter)).getTabAt(1).select();
    settle();
    RecyclerView textures = panel.findViewById(R.id.texture_RecyclerView);
    textures.findViewHolderForAdapterPosition(3).itemView.performClick();   // the dark texture
    settle();
    click(panel, R.id.btn_full_effect_apply);
    Bitmap adjusted = export(activity);
    // At the quarter point the red channel must drop by more than 40 against the baseline, so a
    // barely visible texture does not pass.
    assertTrue(Color.red(at(adjusted, 0.25, 0.25)) < Color.red(at(plain, 0.25, 0.25)) - 40);
  }
}
