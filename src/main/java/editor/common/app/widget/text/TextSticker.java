/*
 * Draws one TextData through its matrix and moves it by touch. onDraw and bounds both start from
 * TextEditHelper's untransformed layout and apply the same matrix, so the frame shown when
 * selected and the area that takes touches match the drawn text. Dragging changes the shared
 * TextData matrix directly, so saved state sees the new place.
 */
package editor.common.app.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.garreza.photo.widgets.textsticker.DecorateView;

import editor.common.app.widget.sticker.StickerSelectionHelper;
import editor.photo.base.kit.model.decorate.DecorateData;

/** A text on the photo; dragging it moves it, a tap selects it. */
public class TextSticker extends DecorateView {
    public TextData textData;
    public StickerSelectionHelper.SelectionListener selectionListener;
    public Paint framePaint = new Paint();
    public float lastX, lastY;

    public TextSticker(Context context, TextData textData) {
        super(context);
        this.textData = textData;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
    }

    public TextData getTextData() {
        return textData;
    }

    @Override
    public DecorateData getData() {
        return textData;
    }

    /** The text's box on screen. */
    public final RectF bounds() {
        RectF bounds = TextEditHelper.bounds(textData, getWidth());
        // mapRect gives the axis-aligned box around the transformed rectangle, so a rotated text
        // gets a larger frame.
        textData.getMatrix().mapRect(bounds);
        return bounds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(textData.getMatrix());
        TextEditHelper.drawText(canvas, textData, getWidth());
        canvas.restore();
        if (isSelected()) {
            // The frame is drawn after restore, in screen coordinates, so its 3 px stroke is not
            // scaled by the matrix.
            canvas.drawRect(bounds(), framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The sticker fills its container, so a down outside the text returns false and
                // the rest of that gesture goes to the views below.
                if (!bounds().contains(event.getX(), event.getY())) {
                    return false;
                }
                setSelected(true);
                if (selectionListener != null) {
                    selectionListener.onSelected(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves in screen pixels by the change since the previous event: a finger going
                // from x 100 to 130 shifts the text 30 px right.
                textData.getMatrix().postTranslate(event.getX() - lastX, event.getY() - lastY);
                break;
            case MotionEvent.ACTION_UP:
                notifyTouchUp();
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        invalidate();
        return true;
    }
}
