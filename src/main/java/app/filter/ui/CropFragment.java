/*
 * Lets the user drag the edges of a crop rectangle over a photo and hands the result back through
 * CropListener. setBitmap must be called before the view is created, because CropView reads the
 * bitmap's size in its constructor. CropView keeps the rectangle in bitmap pixels and maps it to
 * the screen through its fit matrix. Touches go the other way, through the inverse matrix, and
 * move whichever vertical and horizontal edge is nearer the finger. Apply rounds the rectangle to
 * whole pixels for onCrop, and cancel calls onCancel.
 */
package app.filter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.photo.filter.util.MatrixUtils;

import beautyroom.tattoo.body.R;

/**
 * Crops the photo: a rectangle over the photo, whose nearest corner follows the finger. Crop
 * reports the rectangle in the bitmap's pixels.
 */
public class CropFragment extends Fragment {
    public Bitmap bitmap;
    public CropListener listener;
    public CropView cropView;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCropListener(CropListener listener) {
        this.listener = listener;
    }

    public void goBack() {
        listener.onCancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_crop, container, false);
        cropView = new CropView(getContext());
        ((FrameLayout) rootView.findViewById(R.id.crop_view_container)).addView(cropView);
        rootView.findViewById(R.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        rootView.findViewById(R.id.btn_crop_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // crop is already in bitmap pixels, so it only needs rounding; for example, a left
                // of 12.6 becomes 13.
                RectF crop = cropView.crop;
                listener.onCrop(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right), Math.round(crop.bottom));
            }
        });
        return rootView;
    }

    /** Shows the photo fitted in the view; crop is the rectangle in bitmap pixels. */
    public class CropView extends View {
        /**
         * Starts as the whole bitmap, in bitmap coordinates. Touches keep right at least 1 past
         * left and bottom at least 1 past top.
         */
        public RectF crop;
        /**
         * This is the identity matrix until onSizeChanged supplies the view's size. Both onDraw
         * and onTouchEvent depend on it.
         */
        public Matrix fit = new Matrix();
        public Paint framePaint = new Paint();
        public Paint shadePaint = new Paint();

        public CropView(Context context) {
            super(context);
            crop = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(4);
            framePaint.setColor(Color.WHITE);
            // Half-transparent black, used to dim the part of the photo outside the crop.
            shadePaint.setColor(0x88000000);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            fit = MatrixUtils.fitMatrix(bitmap, w, h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, fit, null);
            // A copy, so mapping it to screen coordinates leaves crop itself in bitmap pixels.
            RectF shown = new RectF(crop);
            fit.mapRect(shown);
            RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            fit.mapRect(image);
            // Four bands shade the photo outside the crop: full width above and below, then the
            // two sides between them, so no area is shaded twice.
            canvas.drawRect(image.left, image.top, image.right, shown.top, shadePaint);
            canvas.drawRect(image.left, shown.bottom, image.right, image.bottom, shadePaint);
            canvas.drawRect(image.left, shown.top, shown.left, shown.bottom, shadePaint);
            canvas.drawRect(shown.right, shown.top, image.right, shown.bottom, shadePaint);
            canvas.drawRect(shown, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Matrix inverse = new Matrix();
            // Turns the touch from view coordinates back into bitmap pixels. The result is then
            // clamped to the bitmap, so the rectangle never leaves it.
            fit.invert(inverse);
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            float x = Math.max(0, Math.min(bitmap.getWidth(), point[0]));
            float y = Math.max(0, Math.min(bitmap.getHeight(), point[1]));
            // Each axis moves its nearer edge. For example, with left 0, right 100 and a touch at
            // x 30, the touch is nearer 0, so left becomes min(30, 99) = 30. A tie moves the right
            // edge.
            if (Math.abs(x - crop.left) < Math.abs(x - crop.right)) {
                crop.left = Math.min(x, crop.right - 1);
            } else {
                crop.right = Math.max(x, crop.left + 1);
            }
            if (Math.abs(y - crop.top) < Math.abs(y - crop.bottom)) {
                crop.top = Math.min(y, crop.bottom - 1);
            } else {
                crop.bottom = Math.max(y, crop.top + 1);
            }
            invalidate();
            // Claims every event, so the view keeps receiving the move events of the drag.
            return true;
        }
    }

    public interface CropListener {
        void onCancel();

        void onCrop(int left, int top, int right, int bottom);
    }
}
