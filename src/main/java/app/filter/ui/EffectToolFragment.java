/*
 * Base of the two-slider effect tools: a subclass supplies the preview view, the bar setup and
 * render, and this class wires them together. onCreateView adds the preview, lets setupBars
 * configure both bars, then renders once so the preview starts at the initial settings. After
 * that, a render happens only when a finger leaves a bar, not on every progress change. Apply
 * renders again from the bars' current values and passes the bitmap to the callback. sourceBitmap
 * and callback must be set before the view is created.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import beautyroom.tattoo.body.R;

/**
 * A tool that renders the photo with two settings: a preview, two bars, cancel and apply. Apply
 * hands render() of the current settings to the callback; cancel and back call onCancel.
 */
public abstract class EffectToolFragment extends Fragment {
    public Bitmap sourceBitmap;
    public MotionFragment.EffectCallback callback;
    public View preview;
    public SeekBar firstBar;
    public SeekBar secondBar;

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    public void setCallback(MotionFragment.EffectCallback callback) {
        this.callback = callback;
    }

    /**
     * Hosts can also call this for the back key; it needs callback to be set.
     */
    public void goBack() {
        callback.onCancel();
    }

    /** The photo with the tool's effect at these settings. */
    public abstract Bitmap render(int first, int second);

    /** Labels, ranges and starting values of the two bars. */
    public abstract void setupBars(TextView firstLabel, SeekBar first, TextView secondLabel, SeekBar second);

    /**
     * The default preview. A subclass that returns some other view gets no image from update and
     * must show the effect itself.
     */
    public View createPreview() {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return image;
    }

    public void update() {
        // Reads both bars, so it must not run before onCreateView has found them.
        Bitmap result = render(firstBar.getProgress(), secondBar.getProgress());
        if (preview instanceof ImageView) {
            ((ImageView) preview).setImageBitmap(result);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_effect_tool, container, false);
        preview = createPreview();
        ((FrameLayout) rootView.findViewById(R.id.effect_preview)).addView(preview);
        firstBar = rootView.findViewById(R.id.skb_effect_first);
        secondBar = rootView.findViewById(R.id.skb_effect_second);
        // The bars are configured before their listeners are attached and before the first update,
        // so their starting values feed the first render.
        setupBars((TextView) rootView.findViewById(R.id.txt_effect_first), firstBar,
                (TextView) rootView.findViewById(R.id.txt_effect_second), secondBar);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Rendering only when the drag ends keeps costly renders off every intermediate
                // progress step.
                update();
            }
        };
        firstBar.setOnSeekBarChangeListener(listener);
        secondBar.setOnSeekBarChangeListener(listener);
        rootView.findViewById(R.id.btn_effect_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        rootView.findViewById(R.id.btn_effect_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onApply(render(firstBar.getProgress(), secondBar.getProgress()));
            }
        });
        rootView.setBackgroundColor(Color.BLACK);
        // The first render, so the preview shows the effect at the starting values.
        update();
        return rootView;
    }
}
