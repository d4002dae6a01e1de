/*
 * Base for views drawn from a DecorateData that subclasses supply through getData. setMatrix
 * updates that data's matrix and redraws. notifyTouchUp passes the same data to the one touch-up
 * listener, whichever was set last.
 */
package com.garreza.photo.widgets.textsticker;

import android.content.Context;
import android.view.View;

import editor.photo.base.kit.model.decorate.DecorateData;
import editor.photo.base.kit.model.decorate.DecorateMatrix;

/** A sticker or text drawn over the photo with the matrix of its data. */
public abstract class DecorateView extends View {
    public OnTouchUpListener touchUpListener;

    public DecorateView(Context context) {
        super(context);
    }

    public abstract DecorateData getData();

    public void setMatrix(DecorateMatrix matrix) {
        getData().getMatrix().set(matrix);
        invalidate();
    }

    public void setOnDecorateViewTouchUp(OnTouchUpListener listener) {
        touchUpListener = listener;
    }

    /** Reports the end of a move, so the host can store where the view now stands. */
    public void notifyTouchUp() {
        // With no listener set, the touch-up is ignored.
        if (touchUpListener != null) {
            touchUpListener.onTouchUp(getData());
        }
    }

    public interface OnTouchUpListener {
        void onTouchUp(DecorateData data);
    }
}
