/*
 * Glitch tool built on EffectToolFragment. Its preview is an ImageEffectView over the source
 * photo, and render sets that view's strength and mode and returns its preview bitmap. The preview
 * is not an ImageView, so the base update leaves it alone and the effect view draws the result
 * itself.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.effects.view.ImageEffectView;
import app.photo.filter.util.MatrixUtils;

import beautyroom.tattoo.body.R;

/** Glitch effects: ImageEffectView shows the photo in the chosen mode at the chosen strength. */
public class GlitchFragment extends EffectToolFragment {
    public ImageEffectView effectView;

    @Override
    public View createPreview() {
        effectView = new ImageEffectView(getContext(), sourceBitmap);
        effectView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Refits the photo to the view's new size on every layout, using the same centred
                // fit as the crop screen.
                effectView.setSetUpMatrix(MatrixUtils.fitMatrix(sourceBitmap, right - left, bottom - top));
            }
        });
        return effectView;
    }

    @Override
    public void setupBars(TextView firstLabel, SeekBar first, TextView secondLabel, SeekBar second) {
        firstLabel.setText(R.string.strength);
        first.setMax(100);
        first.setProgress(10);
        secondLabel.setText(R.string.mode);
        // Mode values run from 0 to 19.
        second.setMax(19);
    }

    @Override
    public Bitmap render(int strength, int mode) {
        effectView.setTranslateValues(strength);
        effectView.setMode(mode);
        return effectView.getPreview();
    }
}
