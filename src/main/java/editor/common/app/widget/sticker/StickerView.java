/*
 * Holds a sticker bitmap, an optional recoloured version and a placement matrix in StickerData,
 * and draws an effect bitmap built from them. Effect setters store their values and call refresh,
 * which drops the cached effect bitmap so the next draw rebuilds it. On a touch, the down event
 * picks delete, zoom or drag, move events change the matrix, and up resets the mode. The sticker
 * is centred once, on the first size change, unless data with a matrix was supplied.
 */
package editor.common.app.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.garreza.photo.widgets.textsticker.DecorateView;

import editor.filter.blur.engine.param.BlurStrengthParam;
import editor.photo.base.kit.model.decorate.DecorateData;

/**
 * A sticker on the photo. A tap selects it; selected, it shows a frame, a delete icon at its
 * top-left corner and a zoom icon at its bottom-right corner: dragging the sticker moves it,
 * dragging the zoom icon scales and turns it, a long press on it adds a copy of it through
 * StickerEditModeListener.onStickerCreated. Its effects (colour bitmap, skew transform, motion
 * blur, focal zoom, blur) are rendered into the saved bitmap; its alpha is in stickerPaint.
 */
public class StickerView extends DecorateView {
    /**
     * touchMode values: NONE between gestures, DRAG when the touch began on the body, ZOOM when it
     * began on the zoom icon.
     */
    public static final int NONE = 0, DRAG = 1, ZOOM = 2;
    public Bitmap stickerBitmap;
    public Bitmap colorBitmap;
    /**
     * Cache for getSavedStickerBitmap; refresh sets it to null so the effects are rebuilt lazily
     * on the next draw.
     */
    public Bitmap savedBitmap;
    public Bitmap deleteIcon;
    public Bitmap zoomIcon;
    public Paint stickerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public StickerData stickerData;
    /**
     * Applied in the sticker's own bitmap space while the effect bitmap is built. That bitmap has
     * the source's size, so parts moved outside it are cut off.
     */
    public Matrix transform = new Matrix();
    public int itemId;
    public String assetPath;
    public int colorIndex;
    public int blurRadius;
    public float motionDistance;
    public float motionAngle;
    public int focalHorizontal;
    public int focalVertical;
    /**
     * False until the matrix has been set by place or supplied; onSizeChanged places the sticker
     * only while this is false.
     */
    public boolean positioned;
    public int touchMode;
    public float lastX, lastY;
    public StickerSelectionHelper.SelectionListener selectionListener;
    public StickerEditModeListener editModeListener;
    public final GestureDetector longPressDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            // Fires only when the press began on the body. It hands over the effect bitmap with a
            // copy of the matrix, so the new sticker moves on its own.
            if (touchMode == DRAG && editModeListener != null) {
                editModeListener.onStickerCreated(getSavedStickerBitmap(), new Matrix(stickerData.getMatrix()));
            }
        }
    });

    public StickerView(Context context, Bitmap bitmap, StickerData data, Bitmap deleteIcon, Bitmap zoomIcon, String itemId, String assetPath) {
        this(context, bitmap, data, deleteIcon, zoomIcon, -1, assetPath);
    }

    public StickerView(Context context, Bitmap bitmap, StickerData data, Bitmap deleteIcon, Bitmap zoomIcon, int itemId, String assetPath) {
        super(context);
        this.stickerBitmap = bitmap;
        // Null data gets a fresh StickerData that is centred at first layout; supplied data keeps
        // its matrix and counts as positioned.
        this.stickerData = data != null ? data : new StickerData();
        this.positioned = data != null;
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        this.itemId = itemId;
        this.assetPath = assetPath;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
    }

    public void setTextAndStickerSelectedListener(StickerSelectionHelper.SelectionListener listener) {
        selectionListener = listener;
    }

    public void setStickerViewEditModeListener(StickerEditModeListener listener) {
        editModeListener = listener;
    }

    @Override
    public DecorateData getData() {
        return stickerData;
    }

    public StickerData getStickerData() {
        return stickerData;
    }

    /** Places the sticker again at the centre of the view, half its size at most. */
    public void initialize() {
        positioned = false;
        // Before layout the width is 0, so placing waits for onSizeChanged, which sees that
        // positioned is false.
        if (getWidth() > 0) {
            place(getWidth(), getHeight());
        }
    }

    public final void place(int width, int height) {
        // Example: a 1080 x 1920 view and an 800 x 600 bitmap give min(1, 540 / 800) = 0.675, and
        // the shift (270, 757.5) centres the 540 x 405 result. The cap of 1 means small stickers
        // are never enlarged, and setScale also wipes any earlier turn or flip.
        float scale = Math.min(1f, Math.min(width, height) / 2f / Math.max(stickerBitmap.getWidth(), stickerBitmap.getHeight()));
        Matrix matrix = stickerData.getMatrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - stickerBitmap.getWidth() * scale) / 2, (height - stickerBitmap.getHeight() * scale) / 2);
        positioned = true;
        notifyTouchUp();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!positioned && w > 0) {
            place(w, h);
        }
    }

    public void setStickerMatrix(Matrix matrix) {
        // Matrix.set copies the values, so later changes to the argument don't move the sticker.
        stickerData.getMatrix().set(matrix);
        positioned = true;
        invalidate();
    }

    public void setViewSelected(boolean selected) {
        setSelected(selected);
        invalidate();
    }

    public void setBitmapAlpha(int alpha) {
        // Alpha is applied by the paint at draw time, so the cached effect bitmap stays valid and
        // only a redraw is needed.
        stickerPaint.setAlpha(alpha);
        invalidate();
    }

    public int getBitmapAlpha() {
        return stickerPaint.getAlpha();
    }

    public void setBlurSticker(int radius) {
        blurRadius = radius;
        refresh();
    }

    public int getBlurSticker() {
        return blurRadius;
    }

    public void setMotionBlur(float distance, float angle) {
        motionDistance = distance;
        motionAngle = angle;
        refresh();
    }

    public float getMotionBlurDistance() {
        return motionDistance;
    }

    public float getMotionBlurAngle() {
        return motionAngle;
    }

    public void setFocalZoom(int horizontal, int vertical) {
        focalHorizontal = horizontal;
        focalVertical = vertical;
        refresh();
    }

    public int getFocalZoomHorizontal() {
        return focalHorizontal;
    }

    public int getFocalZoomVertical() {
        return focalVertical;
    }

    public void setColorStickerIndex(int index) {
        colorIndex = index;
    }

    public int getColorStickerIndex() {
        return colorIndex;
    }

    /** The sticker recoloured; drawn instead of the sticker bitmap. */
    public void setColorBitmap(Bitmap bitmap) {
        colorBitmap = bitmap;
        refresh();
    }

    /** A new bitmap for the sticker, e.g. after erasing; its colour version is dropped. */
    public void setBitmapSticker(Bitmap bitmap) {
        stickerBitmap = bitmap;
        colorBitmap = null;
        refresh();
    }

    public void setStickerSource(Bitmap bitmap) {
        setBitmapSticker(bitmap);
    }

    /** Skews and turns the sticker within its own bounds, then moves it; all 0 clears it. */
    public void setTransform(float skewX, float skewY, float dx, float dy, float degrees) {
        // setSkew resets the matrix, so each call replaces the earlier transform; the turn is then
        // added about the bitmap centre, and the move comes last.
        transform.setSkew(skewX, skewY, stickerBitmap.getWidth() / 2f, stickerBitmap.getHeight() / 2f);
        transform.postRotate(degrees, stickerBitmap.getWidth() / 2f, stickerBitmap.getHeight() / 2f);
        transform.postTranslate(dx, dy);
        refresh();
    }

    public void rotate(int degrees) {
        float[] center = center();
        stickerData.getMatrix().postRotate(degrees, center[0], center[1]);
        invalidate();
    }

    public void flip() {
        float[] center = center();
        // Mirrors across a vertical screen line through the centre, so a turned sticker is
        // mirrored in screen terms, not along its own axis.
        stickerData.getMatrix().postScale(-1, 1, center[0], center[1]);
        invalidate();
    }

    public final float[] center() {
        float[] center = {stickerBitmap.getWidth() / 2f, stickerBitmap.getHeight() / 2f};
        stickerData.getMatrix().mapPoints(center);
        return center;
    }

    public final void refresh() {
        savedBitmap = null;
        invalidate();
    }

    /**
     * The sticker with its effects: copies along the motion direction and copies zoomed out from
     * the centre fade in behind it, then the whole is blurred.
     */
    public Bitmap getSavedStickerBitmap() {
        if (savedBitmap != null) {
            return savedBitmap;
        }
        Bitmap source = colorBitmap != null ? colorBitmap : stickerBitmap;
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.concat(transform);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        float cx = source.getWidth() / 2f, cy = source.getHeight() / 2f;
        // Copies go from farthest (i = 8) to nearest, so nearer ones lie on top. Alpha 200 / (i +
        // 1), by integer division, runs from 22 at i = 8 to 100 at i = 1.
        for (int i = 8; i >= 1; i--) {
            paint.setAlpha(200 / (i + 1));
            if (motionDistance > 0) {
                double angle = Math.toRadians(motionAngle);
                // Example: distance 40 at angle 0 puts copies 40, 35, ... 5 px to the right; angle
                // 90 moves them down, since y grows downward.
                float step = motionDistance * i / 8;
                canvas.drawBitmap(source, (float) Math.cos(angle) * step, (float) Math.sin(angle) * step, paint);
            }
            if (focalHorizontal > 0 || focalVertical > 0) {
                canvas.save();
                // Example: focalHorizontal 100 scales the copies about the centre by 2 at i = 8,
                // down to 1.125 at i = 1.
                canvas.scale(1 + focalHorizontal * i / 800f, 1 + focalVertical * i / 800f, cx, cy);
                canvas.drawBitmap(source, 0, 0, paint);
                canvas.restore();
            }
        }
        canvas.drawBitmap(source, 0, 0, null);
        // The composite is passed through BlurStrengthParam with blurRadius, and that output is
        // what gets cached.
        savedBitmap = new BlurStrengthParam(blurRadius).apply(result);
        return savedBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(stickerData.getMatrix());
        canvas.drawBitmap(getSavedStickerBitmap(), stickerData.offsetX, stickerData.offsetY, stickerPaint);
        canvas.restore();
        // The frame and icons are drawn after restore, in view coordinates, so they keep their
        // size. For a turned sticker, the frame is the upright box around it while the icons sit
        // on its real corners.
        if (isSelected()) {
            RectF bounds = bounds();
            canvas.drawRect(bounds, framePaint);
            float[] corners = corners();
            drawIcon(canvas, deleteIcon, corners[0], corners[1]);
            drawIcon(canvas, zoomIcon, corners[4], corners[5]);
        }
    }

    public final void drawIcon(Canvas canvas, Bitmap icon, float x, float y) {
        if (icon != null) {
            canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
        }
    }

    /** The corners on screen: top-left, top-right, bottom-right, bottom-left. */
    public final float[] corners() {
        float w = stickerBitmap.getWidth(), h = stickerBitmap.getHeight();
        float[] corners = {0, 0, w, 0, w, h, 0, h};
        stickerData.getMatrix().mapPoints(corners);
        return corners;
    }

    public final RectF bounds() {
        RectF bounds = new RectF(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight());
        stickerData.getMatrix().mapRect(bounds);
        return bounds;
    }

    public final boolean near(float x, float y, float px, float py, Bitmap icon) {
        // A square hit area reaching max(icon width, 48) px each way: a 32 px icon still gets 48,
        // and a 64 px icon gets 64.
        float reach = icon != null ? Math.max(icon.getWidth(), 48) : 48;
        return Math.abs(x - px) < reach && Math.abs(y - py) < reach;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] corners = corners();
                // Delete is checked first, and only on a selected sticker; the view removes itself
                // from its parent and ends the gesture there.
                if (isSelected() && near(x, y, corners[0], corners[1], deleteIcon)) {
                    ((ViewGroup) getParent()).removeView(this);
                    if (editModeListener != null) {
                        editModeListener.onStickerRemoved(this);
                    }
                    return true;
                }
                // The zoom icon wins over the body where they overlap. bounds is the upright box,
                // so a turned sticker also catches touches in the empty corners of that box.
                if (isSelected() && near(x, y, corners[4], corners[5], zoomIcon)) {
                    touchMode = ZOOM;
                } else if (bounds().contains(x, y)) {
                    touchMode = DRAG;
                } else {
                    // Returning false on down lets the touch go to views beneath, and Android then
                    // sends this view no more events from that gesture.
                    return false;
                }
                setViewSelected(true);
                if (selectionListener != null) {
                    selectionListener.onSelected(this);
                }
                if (editModeListener != null) {
                    editModeListener.onStickerSelected(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Matrix matrix = stickerData.getMatrix();
                if (touchMode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (touchMode == ZOOM) {
                    float[] center = center();
                    // Scale is the ratio of the finger's distances from the centre, and the turn
                    // is the change in its angle about the centre. Example: centre (100, 100),
                    // last (150, 100) and now (100, 200) give scale 100 / 50 = 2 and a turn of 90
                    // degrees.
                    double before = Math.hypot(lastX - center[0], lastY - center[1]);
                    double after = Math.hypot(x - center[0], y - center[1]);
                    // A last point exactly on the centre would divide by zero, so that move is
                    // skipped.
                    if (before > 0) {
                        float scale = (float) (after / before);
                        matrix.postScale(scale, scale, center[0], center[1]);
                        matrix.postRotate((float) Math.toDegrees(Math.atan2(y - center[1], x - center[0])
                                - Math.atan2(lastY - center[1], lastX - center[0])), center[0], center[1]);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                notifyTouchUp();
                break;
        }
        lastX = x;
        lastY = y;
        // Fed every event that gets this far, down included, so the long-press timer starts with
        // the touch and stops when the finger lifts or moves away.
        longPressDetector.onTouchEvent(event);
        return true;
    }

    public interface StickerEditModeListener {
        void onStickerCreated(Bitmap bitmap, Matrix matrix);

        void onStickerRemoved(StickerView view);

        void onStickerSelected(StickerView view);
    }
}
