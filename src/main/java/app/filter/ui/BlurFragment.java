/*
 * Builds a BrushView that draws the photo with a mode-chosen layer over it, masked by a white
 * bitmap that the finger erases. The setters must run before the view is created: background in
 * every mode, plus stickerSource for "eraser_sticker" and maskBitmap for "effect", because layer
 * and onSizeChanged read them. The strength bar swaps the layer when released, the brush bar sets
 * the stroke width, and cancel and apply report to the BlurCallback.
 */
package app.filter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import app.effects.view.ImageEffectView;
import app.photo.filter.util.MatrixUtils;

import beautyroom.tattoo.body.R;

import editor.common.app.widget.sticker.StickerView;
import editor.filter.blur.engine.param.BlurStrengthParam;

/**
 * A layer over the photo that the finger erases. In "blur" the layer is the photo blurred (its
 * strength on a bar), in "colorSplash" the photo in grey, in "effect" the effect mask it is given:
 * erasing shows the photo below, and apply returns the photo with what is left of the layer. In
 * "eraser_sticker" the layer is the sticker, where it stands, and apply returns the erased sticker.
 */
public class BlurFragment extends Fragment {
    public String mode;
    public BlurCallback callback;
    public Bitmap background;
    public Bitmap maskBitmap;
    public StickerView stickerSource;
    public float offsetX;
    public float offsetY;
    public BrushView brushView;

    public static BlurFragment newInstance(String mode) {
        BlurFragment fragment = new BlurFragment();
        fragment.mode = mode;
        return fragment;
    }

    public void setCallback(BlurCallback callback) {
        this.callback = callback;
    }

    public void setStickerSource(StickerView stickerSource) {
        this.stickerSource = stickerSource;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
    }

    public void setBackground(Bitmap background) {
        this.background = background;
    }

    public void goBack() {
        callback.onCancel();
    }

    public final boolean isStickerMode() {
        return "eraser_sticker".equalsIgnoreCase(mode);
    }

    /**
     * Any mode other than the three named ones, "blur" included, falls through to blurring a copy
     * of background. The sticker's bitmap is used as it is, because BrushView draws only on its
     * mask and on copies of the layer.
     */
    public final Bitmap layer(int strength) {
        if (isStickerMode()) {
            return stickerSource.stickerBitmap;
        } else if ("colorSplash".equalsIgnoreCase(mode)) {
            return ImageEffectView.desaturate(background);
        } else if ("effect".equalsIgnoreCase(mode)) {
            return maskBitmap;
        }
        return new BlurStrengthParam(strength).apply(background.copy(Bitmap.Config.ARGB_8888, true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_blur, container, false);
        final SeekBar strength = rootView.findViewById(R.id.skb_blur_strength);
        final SeekBar brush = rootView.findViewById(R.id.skb_blur_brush);
        strength.setVisibility("blur".equalsIgnoreCase(mode) ? View.VISIBLE : View.GONE);
        // The first layer uses the bar's progress as the layout sets it, even in modes where the
        // bar is hidden and the value is ignored.
        brushView = new BrushView(getContext(), layer(strength.getProgress()));
        ((FrameLayout) rootView.findViewById(R.id.blur_view_container)).addView(brushView);
        strength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The layer is rebuilt once when the finger lifts, not on each progress step. The
                // mask is kept, so strokes already erased stay erased on the new layer.
                brushView.top = layer(seekBar.getProgress());
                brushView.invalidate();
            }
        });
        brush.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Floors the width at 4, so progress 0 still erases a 4-pixel stroke.
                brushView.brushSize = Math.max(4, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        rootView.findViewById(R.id.btn_blur_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        rootView.findViewById(R.id.btn_blur_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onApply(brushView.result());
            }
        });
        return rootView;
    }

    /** The photo, and over it the layer through its mask, which strokes clear. */
    public class BrushView extends View {
        public Bitmap top;
        public Bitmap mask;
        public Matrix baseMatrix = new Matrix();
        public Matrix topMatrix = new Matrix();
        /**
         * Stroke width in screen pixels; onTouchEvent converts it into layer pixels.
         */
        public float brushSize = 40;
        public float lastX, lastY;
        public Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public Paint maskPaint = new Paint();

        public BrushView(Context context, Bitmap top) {
            super(context);
            this.top = top;
            mask = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
            // Opaque white keeps the whole layer visible; erasing clears mask pixels to
            // transparent.
            mask.eraseColor(Color.WHITE);
            erasePaint.setStyle(Paint.Style.STROKE);
            erasePaint.setStrokeCap(Paint.Cap.ROUND);
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // DST_IN keeps each layer pixel in proportion to the mask's alpha there: alpha 255
            // leaves it whole, and alpha 0 removes it so the photo shows through.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            if (isStickerMode()) {
                // Fits the photo into the width minus offsetX on both sides, then shifts it by the
                // offsets. For example, w 1080, offsetX 40 and a 2000-pixel-wide photo give a
                // scale of 0.5.
                float scale = (w - 2 * offsetX) / background.getWidth();
                baseMatrix.setScale(scale, scale);
                baseMatrix.postTranslate(offsetX, offsetY);
                // The sticker is drawn with the matrix from its own data, so it stays where it
                // stood over the photo.
                topMatrix.set(stickerSource.getStickerData().getMatrix());
            } else {
                baseMatrix = MatrixUtils.fitMatrix(background, w, h);
                // The layer shares the photo's matrix, so layer pixel (x, y) sits over photo pixel
                // (x, y).
                topMatrix.set(baseMatrix);
            }
        }

        /** The layer with the erased parts taken out. */
        public Bitmap maskedTop() {
            Bitmap layer = top.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(layer).drawBitmap(mask, 0, 0, maskPaint);
            return layer;
        }

        public Bitmap result() {
            if (isStickerMode()) {
                return maskedTop();
            }
            Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
            // Draws the masked layer at 0,0 over a copy of the photo, in bitmap pixels rather than
            // screen positions.
            new Canvas(result).drawBitmap(maskedTop(), 0, 0, null);
            return result;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(background, baseMatrix, null);
            canvas.drawBitmap(maskedTop(), topMatrix, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Matrix inverse = new Matrix();
            // Maps the touch from view coordinates into layer pixels, the space the mask uses.
            topMatrix.invert(inverse);
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            // A new stroke starts at the touch point, so it is not joined to the end of the
            // previous stroke.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastX = point[0];
                lastY = point[1];
            }
            // Divides by the layer's on-screen scale so the stroke looks brushSize wide on screen:
            // brushSize 40 at scale 0.5 becomes 80 layer pixels. The 0.01 floor avoids dividing by
            // zero.
            erasePaint.setStrokeWidth(brushSize / Math.max(0.01f, topMatrix.mapRadius(1)));
            // The 0.1 offset keeps the start and end apart, so a tap without movement still leaves
            // a round dot.
            new Canvas(mask).drawLine(lastX, lastY, point[0] + 0.1f, point[1], erasePaint);
            lastX = point[0];
            lastY = point[1];
            invalidate();
            // Returning true keeps the gesture's move events coming to this view.
            return true;
        }
    }

    public interface BlurCallback {
        void onCancel();

        void onApply(Bitmap bitmap);
    }
}
