/*
 * Motion-blur tool. render copies the photo and draws eight pairs of shifted, semi-transparent
 * copies over it, one copy each way along the angle. The distance bar sets how far the last pair
 * reaches. EffectCallback is the contract the effect tools use to hand back a result or cancel.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.SeekBar;
import android.widget.TextView;

import beautyroom.tattoo.body.R;

/** Motion blur: fading copies of the photo along a direction, as far as the distance. */
public class MotionFragment extends EffectToolFragment {

    public static MotionFragment newInstance() {
        return new MotionFragment();
    }

    @Override
    public void setupBars(TextView firstLabel, SeekBar first, TextView secondLabel, SeekBar second) {
        firstLabel.setText(R.string.distance);
        first.setMax(100);
        first.setProgress(30);
        secondLabel.setText(R.string.angle);
        second.setMax(360);
    }

    /** distance in pixels at most a tenth of the photo's width; angle in degrees. */
    @Override
    public Bitmap render(int distance, int angle) {
        Bitmap result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // For example, a 1000-pixel-wide photo at distance 30 reaches 1000 / 10 * 30 / 100 = 30
        // pixels.
        float reach = sourceBitmap.getWidth() / 10f * distance / 100f;
        double radians = Math.toRadians(angle);
        for (int i = 1; i <= 8; i++) {
            float step = reach * i / 8;
            // Copies get fainter further out: alpha is 80 for the first pair and 160 / 9 = 17 for
            // the eighth, using integer division.
            paint.setAlpha(160 / (i + 1));
            canvas.drawBitmap(sourceBitmap, (float) Math.cos(radians) * step, (float) Math.sin(radians) * step, paint);
            canvas.drawBitmap(sourceBitmap, (float) -Math.cos(radians) * step, (float) -Math.sin(radians) * step, paint);
        }
        return result;
    }

    public interface EffectCallback {
        void onCancel();

        void onApply(Bitmap bitmap);
    }
}
