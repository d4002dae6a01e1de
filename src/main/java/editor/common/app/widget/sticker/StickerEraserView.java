/*
 * Keeps an untouched original and an editable copy, and draws the copy under a matrix. Touches
 * either pan and pinch that matrix or trace a stroke, which is stored as a path in bitmap pixels.
 * When the finger lifts, the copy is snapshotted for undo and the stroke is applied. Undo and redo
 * swap whole bitmaps between two lists and tell the listener which lists are non-empty.
 */
package editor.common.app.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Erases an image (a sticker, or a photo to cut out) by finger strokes, or paints the original
 * back in restore mode, with undo and redo. With erasing off, a finger drags the image and two
 * pinch it. getSourceBitmap() is the erased image.
 */
public class StickerEraserView extends View {
    public Bitmap original;
    public Bitmap erased;
    /**
     * Each entry is a whole bitmap: undo holds copies taken before each stroke, and redo holds the
     * bitmaps that undo replaced.
     */
    public List<Bitmap> undoStack = new ArrayList<>();
    public List<Bitmap> redoStack = new ArrayList<>();
    public EraserListener listener;
    public boolean isRestore;
    /**
     * In screen pixels; applyStroke divides it by the zoom so a stroke looks the same width at any
     * zoom.
     */
    public float strokeWidth = 40;
    public float blurRadius = 0;
    public float lastX, lastY;
    public Path path = new Path();
    public Matrix matrix;
    public Matrix inverse = new Matrix();
    public Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public boolean eraseEnabled = true;
    public ScaleGestureDetector scaleDetector;

    /** matrix places the image on the view; it is the one that dragging and pinching change. */
    public StickerEraserView(Context context, Bitmap original, Matrix matrix, EraserListener listener) {
        super(context);
        this.original = original;
        // The caller's Matrix object is kept, not copied, so panning and pinching here change it
        // for the caller too.
        this.matrix = matrix;
        this.listener = listener;
        // Strokes only ever change this copy; original stays as the source that restore mode
        // paints from.
        erased = original.copy(Bitmap.Config.ARGB_8888, true);
        // A copy of an opaque photo keeps hasAlpha() false, which would save erased pixels black.
        erased.setHasAlpha(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                StickerEraserView.this.matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    public void setEraseEnabled(boolean eraseEnabled) {
        this.eraseEnabled = eraseEnabled;
    }

    public Bitmap getSourceBitmap() {
        return erased;
    }

    public int getBitmapAlpha() {
        return imagePaint.getAlpha();
    }

    public void setIsRestore(boolean isRestore) {
        this.isRestore = isRestore;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void undo() {
        step(undoStack, redoStack);
    }

    public void redo() {
        step(redoStack, undoStack);
    }

    /**
     * The current bitmap goes onto the other list before the top of from replaces it, so an undo
     * followed by a redo gives back the same bitmap. An empty from does nothing and sends no
     * callbacks.
     */
    public final void step(List<Bitmap> from, List<Bitmap> to) {
        if (!from.isEmpty()) {
            to.add(erased);
            erased = from.remove(from.size() - 1);
            notifyStacks();
            invalidate();
        }
    }

    public final void notifyStacks() {
        if (listener == null) {
            return;
        }
        if (undoStack.isEmpty()) listener.onUndoDisabled(); else listener.onUndoEnabled();
        if (redoStack.isEmpty()) listener.onRedoDisabled(); else listener.onRedoEnabled();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(erased, matrix, imagePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!eraseEnabled) {
            scaleDetector.onTouchEvent(event);
            // Only single-pointer moves pan, so a pinch is not also dragged. lastX and lastY are
            // updated on every event, so each move measures from the previous one.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                invalidate();
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
        // Touches are mapped into bitmap pixels. Example: with scale 2 followed by a shift of 100
        // in x, a touch at (300, 50) lands at (100, 25).
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(point[0], point[1]);
                // The snapshot is taken before the stroke changes the copy. A new stroke drops the
                // redo list, since those states no longer follow.
                undoStack.add(erased.copy(Bitmap.Config.ARGB_8888, true));
                redoStack.clear();
                applyStroke();
                notifyStacks();
                invalidate();
                break;
        }
        return true;
    }

    /** Erases along the path, or in restore mode paints the original back along it. */
    public final void applyStroke() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // mapRadius(1) gives the matrix's scale. At zoom 2 a 40 px width becomes 20 bitmap pixels,
        // which is 40 px again on screen. The 0.01 floor avoids dividing by zero.
        float scale = Math.max(0.01f, matrix.mapRadius(1));
        paint.setStrokeWidth(strokeWidth / scale);
        if (blurRadius > 0) {
            paint.setMaskFilter(new BlurMaskFilter(blurRadius / scale, BlurMaskFilter.Blur.NORMAL));
        }
        Canvas canvas = new Canvas(erased);
        if (isRestore) {
            // The path is painted on an empty bitmap, and the original is drawn over it with
            // SRC_IN, which keeps original pixels only where the path covered. That result is then
            // laid over the copy.
            Bitmap mask = Bitmap.createBitmap(erased.getWidth(), erased.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(mask);
            maskCanvas.drawPath(path, paint);
            Paint restore = new Paint();
            restore.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            maskCanvas.drawBitmap(original, 0, 0, restore);
            canvas.drawBitmap(mask, 0, 0, null);
        } else {
            // CLEAR makes pixels under the stroke transparent; with a blur mask, the stroke's edge
            // clears them only partly.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(path, paint);
        }
    }

    public interface EraserListener {
        void onUndoDisabled();

        void onRedoEnabled();

        void onRedoDisabled();

        void onUndoEnabled();
    }
}
