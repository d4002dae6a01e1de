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
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Erases a sticker by finger strokes, or paints the original back in restore mode, with undo and
 * redo. getSourceBitmap() is the erased sticker.
 */
public class StickerEraserView extends View {
    public StickerView sticker;
    public Bitmap original;
    public Bitmap erased;
    public List<Bitmap> undoStack = new ArrayList<>();
    public List<Bitmap> redoStack = new ArrayList<>();
    public EraserListener listener;
    public boolean isRestore;
    public float strokeWidth = 40;
    public float blurRadius = 0;
    public Path path = new Path();
    public Matrix inverse = new Matrix();

    public StickerEraserView(Context context, StickerView sticker, EraserListener listener) {
        super(context);
        this.sticker = sticker;
        this.listener = listener;
        original = sticker.stickerBitmap;
        erased = original.copy(Bitmap.Config.ARGB_8888, true);
    }

    public Bitmap getSourceBitmap() {
        return erased;
    }

    public int getBitmapAlpha() {
        return sticker.getBitmapAlpha();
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
        canvas.drawBitmap(erased, sticker.getStickerData().getMatrix(), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        sticker.getStickerData().getMatrix().invert(inverse);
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
        paint.setStrokeWidth(strokeWidth);
        if (blurRadius > 0) {
            paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        }
        Canvas canvas = new Canvas(erased);
        if (isRestore) {
            Bitmap mask = Bitmap.createBitmap(erased.getWidth(), erased.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(mask);
            maskCanvas.drawPath(path, paint);
            Paint restore = new Paint();
            restore.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            maskCanvas.drawBitmap(original, 0, 0, restore);
            canvas.drawBitmap(mask, 0, 0, null);
        } else {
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
