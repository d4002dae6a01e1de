/*
 * Picture-in-picture tool: render blurs a copy of the photo as the background, then draws the
 * original on top, scaled down and centred.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.SeekBar;
import android.widget.TextView;

import beautyroom.tattoo.body.R;

import editor.filter.blur.engine.param.BlurStrengthParam;

/** Picture in picture: the photo, smaller, framed in a blurred copy of itself. */
public class PipFragment extends EffectToolFragment {

    @Override
    public void setupBars(TextView firstLabel, SeekBar first, TextView secondLabel, SeekBar second) {
        firstLabel.setText(R.string.blur);
        first.setMax(25);
        first.setProgress(10);
        secondLabel.setText(R.string.size);
        second.setMax(100);
        second.setProgress(70);
    }

    /** blur: the background's blur radius; size: the inner photo's size in percent (30 at least). */
    @Override
    public Bitmap render(int blur, int size) {
        Bitmap result = new BlurStrengthParam(blur).apply(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
        // Sizes below 30 are raised to 30, so the inner photo never vanishes. For example, size 70
        // on a 1000x800 photo gives a 700x560 photo at left 150, top 120.
        float scale = Math.max(30, size) / 100f;
        float width = sourceBitmap.getWidth() * scale, height = sourceBitmap.getHeight() * scale;
        float left = (sourceBitmap.getWidth() - width) / 2, top = (sourceBitmap.getHeight() - height) / 2;
        new Canvas(result).drawBitmap(sourceBitmap, null, new RectF(left, top, left + width, top + height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
