/*
 * Draws the sticker's source bitmap skewed about its own centre and then placed by the
 * StickerView's matrix, so the preview sits over the original. Drag moves add to the skew, scaled
 * by the view's size. getSourceBitmap renders the same skew into a new bitmap sized to fit.
 */
package editor.common.app.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a copy of the sticker where it stands; dragging skews it (sideways drags skew it
 * horizontally, up and down drags vertically). getSourceBitmap() is the skewed sticker.
 */
public class SkewStickerView extends View {
    public StickerView sticker;
    public Bitmap source;
    public float skewX;
    public float skewY;
    public float lastX, lastY;

    public SkewStickerView(Context context, StickerView sticker, Bitmap source) {
        super(context);
        this.sticker = sticker;
        this.source = source;
    }

    public void reset() {
        skewX = 0;
        skewY = 0;
        invalidate();
    }

    public final Matrix skew() {
        Matrix matrix = new Matrix();
        matrix.setSkew(skewX, skewY, source.getWidth() / 2f, source.getHeight() / 2f);
        return matrix;
    }

    /** The sticker skewed, on a bitmap that holds all of it. */
    public Bitmap getSourceBitmap() {
        Matrix matrix = skew();
        RectF bounds = new RectF(0, 0, source.getWidth(), source.getHeight());
        matrix.mapRect(bounds);
        // Example: a 100 x 100 bitmap with skewX 0.5 maps x to x + 0.5(y - 50), so its bounds span
        // -25 to 125; shifting by 25 gives a 150-wide bitmap that holds the whole shape.
        matrix.postTranslate(-bounds.left, -bounds.top);
        Bitmap result = Bitmap.createBitmap(Math.max(1, Math.round(bounds.width())), Math.max(1, Math.round(bounds.height())),
                Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Matrix matrix = skew();
        // postConcat applies the skew in bitmap space first, then the sticker's placement.
        matrix.postConcat(sticker.getStickerData().getMatrix());
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Dragging the full view width adds 1 to skewX; Math.max guards against a zero size
            // before layout.
            skewX += (event.getX() - lastX) / Math.max(1, getWidth());
            skewY += (event.getY() - lastY) / Math.max(1, getHeight());
            invalidate();
        }
        // Recording on every event, down included, makes the first move measure from the touch
        // point.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
