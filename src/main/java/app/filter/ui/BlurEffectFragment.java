/*
 * Builds a blur-editing screen with three modes (focal, motion and radial) over a BlurEffectView
 * that renders sourceBitmap. onCreateView finds the widgets, wires the buttons and seek bars,
 * creates the blur view, posts a job that renders one quarter-size preview per mode, and then
 * pushes the default settings. Each seek bar maps its 0-100 progress onto a range for its mode and
 * hands the result to the blur view, while its label shows the raw progress. Results leave through
 * the callback (apply or cancel) or, for the eraser button, through the hosting activity.
 * sourceBitmap and callback must be set before the view is created or its buttons are used.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import beautyroom.tattoo.body.R;

import com.garreza.photo.activity.FrameEditorActivity;
import com.garreza.photo.widgets.effect.BlurEffectView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.photo.filter.util.MatrixUtils;

public class BlurEffectFragment extends Fragment {
    /**
     * Adapter that turns the seek-bar events into one abstract onValueChanged call, so each
     * handler below only implements the value change. Touch events are passed to trackingListener
     * only when one was given, and every instance in this class is built with null.
     */
    public abstract class ProgressListener implements SeekBar.OnSeekBarChangeListener {
        public TrackingListener trackingListener;
        /**
         * A null listener leaves trackingListener null, and the touch callbacks check for that
         * before forwarding.
         */
        public ProgressListener(TrackingListener listener){
            if(listener!=null){
                this.trackingListener = listener;
            }
        }
        public abstract void onValueChanged(SeekBar seekBar, int progress, boolean fromUser);
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            onValueChanged(seekBar, progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if(trackingListener!=null)trackingListener.onStopTrackingTouch(seekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(trackingListener!=null)trackingListener.onStopTrackingTouch(seekBar);
        }
    }
    public interface TrackingListener{
        void onStopTrackingTouch(SeekBar seekBar);
    }

    /**
     * Parent layout that receives blurView in setupBlurView; it must be found before that call.
     */
    public RelativeLayout container;
    public SeekBar distanceFocalSeek, fadeFocalSeek, sizeFocalSeek, motionSeek,motionFadeSeek,radialSeek,hardnessFocalSeek,
    motionAngleSeek,fadeRadialSeek;
    /**
     * Created in setupBlurView. The seek handlers, applyDefaults and the save and eraser buttons
     * all read it, so it must exist before any of them run.
     */
    public BlurEffectView blurView;
    public RoundedImageView focalImage, motionImage, radialImage, focalMask, motionMask, radialMask;
    public ImageButton backButton,saveButton,eraserButton;
    public LinearLayout focalOptions,motionOptions, radialOptions;
    public TextView angleValue,motionFadeValue;
    /**
     * Labels show the raw seek progress, not the mapped value. For example, size progress 25 shows
     * "25" while the view receives 75.75.
     */
    public TextView radialValue, radialFadeValue, motionValue, distanceValue, fadeValue, sizeValue, hardnessValue;


    public static BlurEffectFragment newInstance() {
        return new BlurEffectFragment();
    }
    // Maps a 0-100 progress linearly onto [min, max].
    public float progressToValue(int progress, float min, float max){
        return min + progress * (max - min) / 100f;
    }


    /**
     * Read by setupBlurView and loadPreviewThumbnails during onCreateView, so it has to be set
     * before the fragment's view is created.
     */
    public Bitmap sourceBitmap;
    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    /**
     * The back and save buttons use it without a null check, so it must be set before either is
     * pressed.
     */
    public MotionFragment.EffectCallback callback;
    public void setCallback(MotionFragment.EffectCallback callback){
        this.callback = callback;
    }

    /**
     * Same linear mapping as progressToValue, with the multiplication done first; progress 25 on
     * [0, 1] gives 0.25. Nothing clamps the input, so progress above 100 lands past max.
     */
    public float progressToRatio(int progress, float min, float max){
        float range = (max - min) * progress / 100.0f;
        return min + range;
    }
    /**
     * The blur view gets the full screen width but a height reduced by 156 dp, the space left for
     * the controls. For example, at density 2.0 that is 312 px, so on a screen 1920 px tall the
     * fit height is 1608 px.
     */
    public final void setupBlurView(){
        blurView = new BlurEffectView(getContext(), sourceBitmap);
        int heightPixel = getResources().getDisplayMetrics().heightPixels;
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  156,
                getActivity().getResources().getDisplayMetrics());
        float fitLogicHeight = heightPixel - px;
        // MatrixUtils.fitMatrix receives the bitmap and the target box, and its matrix is
        // installed before the view is added to the container.
        Matrix matrixSetup = MatrixUtils.fitMatrix(sourceBitmap, widthPixels, (int)fitLogicHeight);
        blurView.setMatrixSetup(matrixSetup);
        container.addView(blurView);

    }
    /**
     * INVISIBLE keeps the panels' space in the layout. The mode buttons compare against INVISIBLE
     * to decide whether to reopen a panel.
     */
    public final void hideOptions(){
        focalOptions.setVisibility(View.INVISIBLE);
        motionOptions.setVisibility(View.INVISIBLE);
        radialOptions.setVisibility(View.INVISIBLE);
    }
    /**
     * The angle range depends on the current motion distance: progress maps onto [0, distance/2],
     * so with a distance of 40, progress 50 gives an angle of 10. Changing the distance later does
     * not re-apply an angle already set.
     */
    public final void bindAngleListener(){
        motionAngleSeek.setOnSeekBarChangeListener(new ProgressListener(null) {

            @Override
            public void onValueChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags apply here; programmatic setProgress calls are ignored, which is
                // why applyDefaults pushes its values itself.
                if(fromUser){
                    float angle = progressToValue(progress, 0, blurView.getDistanceMotion() / 2f);
                    blurView.setAngleMotion(angle);
                    angleValue.setText(progress + "");
                }

            }
        });
    }
    /**
     * Hands control back through the callback without producing a bitmap.
     */
    public void goBack(){
        callback.onCancel();
    }
    public final void bindControls(){
        eraserButton.setOnClickListener(
                v-> {
                    // The host activity must be a FrameEditorActivity or the cast throws. It
                    // receives the tag "effect", the untouched source and the current blurred
                    // render from blurView.
                    FrameEditorActivity frameEditorActivity = (FrameEditorActivity) getActivity();
                    Bitmap effect = blurView.getBitmap();
                    frameEditorActivity.openBlurFragment("effect", sourceBitmap, effect);
                }
        );
        backButton.setOnClickListener(v -> goBack());
        saveButton.setOnClickListener(v -> callback.onApply(blurView.getBitmap()));
        // The mode buttons share one pattern. The chosen panel's visibility is read before
        // hideOptions clears all panels, so tapping the mode whose panel is open closes it, and
        // tapping another mode opens its panel. The blur mode and the highlight mask are set
        // either way; modes are 0 focal, 1 motion, 2 radial.
        focalImage.setOnClickListener(view -> {
            hidePreviewMasks();
            int viewState = focalOptions.getVisibility();
            hideOptions();
            if(viewState == View.INVISIBLE) focalOptions.setVisibility(View.VISIBLE);
            blurView.setModeView(0);
            focalMask.setVisibility(View.VISIBLE);
        });
        radialImage.setOnClickListener(view -> {
            hidePreviewMasks();
            int viewState = radialOptions.getVisibility();
            hideOptions();
            if(viewState == View.INVISIBLE)
                radialOptions.setVisibility(View.VISIBLE);
            blurView.setModeView(2);
            radialMask.setVisibility(View.VISIBLE);
        });
        motionImage.setOnClickListener(view -> {
            hidePreviewMasks();
            int viewState = motionOptions.getVisibility();
            hideOptions();
            if(viewState == View.INVISIBLE) motionOptions.setVisibility(View.VISIBLE);
            motionMask.setVisibility(View.VISIBLE);
            blurView.setModeView(1);
        });
        fadeFocalSeek.setOnSeekBarChangeListener(new ProgressListener(null) {
            @Override
            public void onValueChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    // Fade is mapped onto 0-255, so progress 70 gives 178.5.
                    float v = progressToValue(progress, 0, 255);
                    blurView.setFadeFocal(v);
                    fadeValue.setText(progress + "");
                }
            }
        });
        fadeRadialSeek.setOnSeekBarChangeListener(new ProgressListener(null) {
            @Override
            public void onValueChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    float fade = progressToValue(progress, 0, 255);
                    blurView.setFadeFocal(fade);
                    radialFadeValue.setText(progress + "");
                }
            }
        });
        sizeFocalSeek.setOnSeekBarChangeListener(new ProgressListener(null) {
            @Override
            public void onValueChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    // Size runs from 1 to 300, so it never reaches zero; progress 25 gives 1 + 25
                    // * 299 / 100 = 75.75.
                    float v = progressToValue(progress, 1, 300);

                    blurView.setSizeFocal(v);
                    sizeValue.setText(progress + "");
                }
            }
        });
        hardnessFocalSeek.setOnSeekBarChangeListener(new ProgressListener(null) {
            @Override
            public void onValueChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    float v = progressToValue(progress, 0, 100);
                    blurView.setHardness(v);
                    hardnessValue.setText(progress + "");
                }
            }
        });
        distanceFocalSeek.setOnSeekBarChangeListener(new ProgressListener(null) {
            @Override
            public void onValueChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){

                    // Focal blur strength stays very small: progress 25 gives 0.0005 and progress
                    // 100 gives 0.002.
                    float v = progressToValue(progress, 0, 0.002f);
                    blurView.setBlurFocal(v);
                    distanceValue.setText(progress + "");
                }
            }
        });
        motionFadeSeek.setOnSeekBarChangeListener(new ProgressListener(null) {

            @Override
            public void onValueChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This handler has no fromUser check, so a programmatic progress change also
                // pushes a fade value to blurView.
                float v = progressToValue(progress, 0,255);
                blurView.setFadeFocal(v);
                motionFadeValue.setText(progress + "");
            }
        });
        motionSeek.setOnSeekBarChangeListener(new ProgressListener(null) {
            @Override
            public void onValueChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    // The motion distance gets both the 0-1 ratio and the raw progress; for
                    // example, progress 25 passes 0.25 and 25.
                    float v = progressToRatio(progress, 0, 1);
                    blurView.setMotionDistance(v, progress);
                    motionValue.setText(progress + "");
                }
            }
        });
        radialSeek.setOnSeekBarChangeListener(new ProgressListener(null) {

            @Override
            public void onValueChanged(SeekBar seekBar, int progress, boolean fromUser) {
               if(fromUser){
                   // The radial blur radius spans 0 to 0.1, so progress 50 gives 0.05.
                   float valueBlurRadius = progressToValue(progress, 0, 0.1f);
                   blurView.setValueBlurRadius(valueBlurRadius);
                   radialValue.setText(progress + "");
               }
            }
        });
        bindAngleListener();
    }
    /**
     * Renders three preview tiles from one quarter-size BlurEffectView, switching its mode and
     * applying a mid-range (progress 50) setting before each capture. The work is posted to
     * handler, so it runs after onCreateView returns, while the focal mask is shown at once as the
     * initial selection.
     */
    public final void loadPreviewThumbnails(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Shifting by 2 divides each side by 4, so 1200 x 800 becomes 300 x 200. A source
                // under 4 px on a side gives a zero size, which createScaledBitmap rejects.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth() >> 2, sourceBitmap.getHeight() >> 2, false);
                BlurEffectView blurEffectView = new BlurEffectView(getContext(), scaledBitmap);

                // An identity matrix draws the small bitmap unscaled, unlike the fitted matrix of
                // the main view.
                blurEffectView.setMatrixSetup(new Matrix());

                blurEffectView.setModeView(0);
                // Progress 50 on the focal range gives 0.001, the same mapping the focal seek bar
                // uses.
                float v = progressToValue(50, 0, 0.002f);
                blurEffectView.setBlurFocal(v);
                blurEffectView.invalidate();
                focalImage.setImageBitmap(blurEffectView.getBitmap());


                // The same view is reused for each mode; between captures only the mode and that
                // mode's setting change, here distance 0.5 with progress 50.
                blurEffectView.setModeView(1);
                float motionVal = progressToRatio(50, 0, 1);
                blurEffectView.setMotionDistance(motionVal, 50);
                blurEffectView.invalidate();
                motionImage.setImageBitmap(blurEffectView.getBitmap());

                blurEffectView.setModeView(2);
                float radial = progressToValue(50,  0, 0.1f);
                blurEffectView.setValueBlurRadius(radial);
                blurEffectView.invalidate();
                radialImage.setImageBitmap(blurEffectView.getBitmap());
            }
        });
        hidePreviewMasks();
        focalMask.setVisibility(View.VISIBLE);
    }
    public final void hidePreviewMasks(){
        focalMask.setVisibility(View.INVISIBLE);
        radialMask.setVisibility(View.INVISIBLE);
        motionMask.setVisibility(View.INVISIBLE);
    }
    /**
     * The seek handlers apply only changes made by the user, so each default is set on its seek
     * bar, pushed to blurView directly and written to its label. Motion distance is set before the
     * angle because the angle range is derived from getDistanceMotion.
     */
    public final void applyDefaults(){
        motionSeek.setProgress(25);
        float ratio = progressToRatio(25, 0, 1);
        blurView.setMotionDistance(ratio, 25);
        motionValue.setText("25");
        motionFadeSeek.setProgress(70);
        motionFadeValue.setText("70");
        motionAngleSeek.setProgress(0);
        float angle = progressToValue(0, 0, blurView.getDistanceMotion() / 2f);
        blurView.setAngleMotion(angle);
        angleValue.setText("0");
        radialSeek.setProgress(50);
        float radial = progressToValue(50, 0, 0.1f);
        blurView.setValueBlurRadius(radial);
        radialValue.setText("50");
        fadeRadialSeek.setProgress(70);
        radialFadeValue.setText("70");
        distanceFocalSeek.setProgress(25);
        float ratioFocal = progressToValue(25, 0, 0.002f);
        blurView.setBlurFocal(ratioFocal);
        distanceValue.setText("25");
        fadeFocalSeek.setProgress(70);
        // Fade default 70 maps to 178.5, size 25 maps to 75.75 and hardness 25 maps to 25.
        float fadeRatio = progressToValue(70, 0, 255);
        blurView.setFadeFocal(fadeRatio);
        fadeValue.setText("70");
        sizeFocalSeek.setProgress(25);
        float sizeRatio = progressToValue(25, 1, 300);
        blurView.setSizeFocal(sizeRatio);
        sizeValue.setText("25");
        hardnessFocalSeek.setProgress(25);
        float hardness = progressToValue(25, 0,100);
        blurView.setHardness(hardness);
        hardnessValue.setText("25");

    }
    /**
     * Created in onCreateView on the thread that builds the view, so the posted thumbnail work
     * runs on that thread's looper.
     */
    public Handler handler;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = LayoutInflater.from(container.getContext()).inflate(R.layout.effect_fragment,   container,false);

        this.container = fragmentView.findViewById(R.id.layout);

        this.distanceFocalSeek = fragmentView.findViewById(R.id.DistanceFocal);
        this.fadeFocalSeek = fragmentView.findViewById(R.id.fadeFocal);
        this.sizeFocalSeek = fragmentView.findViewById(R.id.sizeFocal);
        this.hardnessFocalSeek = fragmentView.findViewById(R.id.hardnessFocal);
        this.motionSeek = fragmentView.findViewById(R.id.seekBarMotion);
        this.motionFadeSeek = fragmentView.findViewById(R.id.seekBarMotionFade);
        this.motionAngleSeek = fragmentView.findViewById(R.id.seekBarMotionAngle);
        this.radialSeek = fragmentView.findViewById(R.id.seekBarRadial);
        this.fadeRadialSeek = fragmentView.findViewById(R.id.fadeRadial);
        this.focalImage = fragmentView.findViewById(R.id.imvFocal);
        this.motionImage = fragmentView.findViewById(R.id.imvMotion);
        this.radialImage = fragmentView.findViewById(R.id.imvRadius);
        this.focalMask = fragmentView.findViewById(R.id.maskFocal);
        this.motionMask = fragmentView.findViewById(R.id.maskMotion);
        this.radialMask = fragmentView.findViewById(R.id.maskRadial);

        this.focalOptions = fragmentView.findViewById(R.id.optionFocal);
        this.motionOptions = fragmentView.findViewById(R.id.optionMotion);
        this.radialOptions = fragmentView.findViewById(R.id.optionRadial);

        this.distanceValue = fragmentView.findViewById(R.id.textValueDistanceFocal);
        this.sizeValue = fragmentView.findViewById(R.id.textValuesizeFocal);
        this.hardnessValue = fragmentView.findViewById(R.id.textValuehardnessFocal);
        this.fadeValue = fragmentView.findViewById(R.id.textValueFade);
        this.motionValue = fragmentView.findViewById(R.id.textValueseekBarMotion);
        this.angleValue = fragmentView.findViewById(R.id.textValueseekBarMotionAngle);
        this.motionFadeValue = fragmentView.findViewById(R.id.textValueseekBarMotionFade);
        this.radialValue = fragmentView.findViewById(R.id.textValueseekBarRadial);
        this.radialFadeValue = fragmentView.findViewById(R.id.textValuefadeRadial);

        this.backButton = fragmentView.findViewById(R.id.btnBack);
        this.saveButton = fragmentView.findViewById(R.id.btnSave);
        this.eraserButton = fragmentView.findViewById(R.id.btnEraser);
        // The handler must exist before loadPreviewThumbnails posts to it.
        handler = new Handler();
        bindControls();
        // Order matters here. bindControls only registers listeners that read blurView later,
        // setupBlurView creates blurView, and applyDefaults calls blurView directly, so it has to
        // follow setupBlurView.
        setupBlurView();
        loadPreviewThumbnails();
        applyDefaults();
        return fragmentView;
    }
}
