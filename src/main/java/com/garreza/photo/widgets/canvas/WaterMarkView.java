/*
 * Draws the app name as white, shadowed, right-aligned text whose right edge and baseline sit at
 * (positionX, positionY). The default spot is the bottom-right corner of the shown photo, inset by
 * half the text size. reset returns the text there, and rotate turns the spot about a point. A
 * gesture counts only if it starts on the visible text. Each move shifts the text by the event's
 * delta, and a lift with no move is a click.
 */
package com.garreza.photo.widgets.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import app.theme.AppNameHolder;

/**
 * The app's name written in a corner of the photo. A tap on it calls the listener; dragging
 * moves it. It can be hidden, turned with the photo and put back in its corner.
 */
public class WaterMarkView extends View {
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float defaultX;
    public float defaultY;
    public float positionX;
    public float positionY;
    public boolean hidden;
    public boolean moved;
    /**
     * Pointer position of the previous handled event, so each ACTION_MOVE adds only the distance
     * since then.
     */
    public float lastX, lastY;
    public OnWaterMarkClickListener listener;

    /** frame is the photo as it is shown: at (offsetX, offsetY), scaled by scale. */
    public WaterMarkView(FragmentActivity activity, Bitmap frame, float offsetX, float offsetY, float scale,
                         boolean hidden, OnWaterMarkClickListener listener) {
        super(activity);
        this.hidden = hidden;
        this.listener = listener;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(16 * activity.getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setShadowLayer(3, 0, 0, Color.BLACK);
        // Example: density 2 gives a text size of 32 and a margin of 16, so a 1000 px wide frame
        // at scale 0.5 and offsetX 0 puts defaultX at 484.
        float margin = textPaint.getTextSize() / 2;
        defaultX = offsetX + frame.getWidth() * scale - margin;
        defaultY = offsetY + frame.getHeight() * scale - margin;
        reset();
    }

    public boolean isEmpty() {
        return hidden;
    }

    /** Takes the watermark off the photo. */
    public void deselect() {
        setHidden(true);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        invalidate();
    }

    public void reset() {
        positionX = defaultX;
        positionY = defaultY;
        invalidate();
    }

    /** Turns the watermark's place about (cx, cy). */
    public void rotate(int degrees, float cx, float cy) {
        // Plain 2D rotation of the offset from the centre; with y pointing down on screen,
        // positive degrees turn clockwise. Example: (10, 0) about (0, 0) by 90 gives (0, 10).
        double radians = Math.toRadians(degrees);
        float dx = positionX - cx, dy = positionY - cy;
        positionX = cx + (float) (dx * Math.cos(radians) - dy * Math.sin(radians));
        positionY = cy + (float) (dx * Math.sin(radians) + dy * Math.cos(radians));
        invalidate();
    }

    public String getWaterMarkText() {
        return AppNameHolder.appName;
    }

    public float getWaterMarkPositionX() {
        return positionX;
    }

    public float getWaterMarkPositionY() {
        return positionY;
    }

    public Paint getWaterMarkTextPaint() {
        return textPaint;
    }

    public final Rect bounds() {
        Rect bounds = new Rect();
        String text = getWaterMarkText();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // getTextBounds measures from a left-aligned baseline origin, so the box is shifted left
        // by its width to match the right-aligned drawing.
        bounds.offset(Math.round(positionX) - bounds.width(), Math.round(positionY));
        return bounds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hidden) {
            canvas.drawText(getWaterMarkText(), positionX, positionY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Rect bounds = bounds();
                // Grows the hit box by 24 px on each side. Returning false on a miss lets the
                // touch fall through, and the rest of that gesture is not delivered here.
                bounds.inset(-24, -24);
                if (hidden || !bounds.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                positionX += event.getX() - lastX;
                positionY += event.getY() - lastY;
                moved = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Any move, however small, cancels the click.
                if (!moved && listener != null) {
                    listener.onClick();
                }
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    public interface OnWaterMarkClickListener {
        void onClick();
    }
}
