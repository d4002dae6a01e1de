/*
 * Renders a bitmap with one of three blur effects (focal zoom, motion, radial) by drawing the
 * source bitmap many times into an offscreen layer while a scale, translate or rotate transform
 * builds up between passes. The Bitmap constructor allocates that layer, the target icon and the
 * handler, and setMatrixSetup must run before the first draw or touch because it sets baseMatrix,
 * the inverse used for touch mapping, and focalPoint. onDraw draws the source with baseMatrix,
 * rebuilds the layer, and composites it over the source; in mode 0 the layer is masked by a
 * soft-edged circle. Setters store a parameter and schedule a redraw through the handler.
 */
package com.garreza.photo.widgets.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import beautyroom.tattoo.body.R;

public class BlurEffectView extends View {

    public Paint  mBitmapPaint;


    public Matrix baseMatrix = new Matrix();
    public Matrix deltaMatrix = new Matrix();
    /**
     * Inverse of the matrix given to setMatrixSetup; maps touch points from view space into bitmap
     * pixel space.
     */
    public Matrix revertMatrix= new Matrix();
    // 0: focal zoom blur, 1: motion blur, 2: radial blur
    public int mode = 0;
    public Handler handler;
    /**
     * Centre of the effect in bitmap pixel coordinates; stays null until setMatrixSetup runs.
     */
    public float[] focalPoint;
    public Bitmap targetIcon;
    public float blurFocal;
    public float motionDistance = 0;
    public float angleMotion = 0;
    public Bitmap mBitmap;
    public float sizeFocal = 50;
    public float strokeWidth = 50;
    public Paint circlePaint;
    public float hardness = 50;
    /**
     * Degree step for mode 2; pass i adds i times this value to the accumulated rotation.
     */
    public float valueBlurRadius = 0;
    /**
     * Alpha from 0 to 255 used when the rendered layer is composited in every mode.
     */
    public float fadeFocal = 255;
    public float fadeRadial = 0;

    public BlurEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurEffectView(Context context, Bitmap bitmap) {
        super(context);
        mBitmap = bitmap;
        targetIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_taget);
        // Converts 40dp to pixels so the target icon is a square of the same physical size on any
        // screen density.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
        targetIcon = Bitmap.createScaledBitmap(targetIcon, height, height, false);
        initLayers();
        initMatrix();
        handler = new Handler();
    }

    public void setMotionDistance(float motionDistance, int k) {
        this.motionDistance = motionDistance;
        postInvalidateView();
    }

    public void configureCirclePaint() {
        circlePaint = new Paint();
        circlePaint.setAlpha(255);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeWidth(strokeWidth);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        circlePaint.setXfermode(xfermode);
        // Sets the edge softness of the focus circle. Hardness 100 or more, or a width of zero or
        // less, gives a sharp edge. Hardness 0 or less gives a blur radius of width*0.9. Otherwise
        // the radius is width*(100-hardness)*1.8/200, e.g. width 50 and hardness 50 gives 22.5.
        if (hardness >= 100 || strokeWidth <= 0)
            circlePaint.setMaskFilter(null);
        else if (hardness <= 0)
            circlePaint.setMaskFilter(new BlurMaskFilter(strokeWidth * 1.8f / 2, BlurMaskFilter.Blur.NORMAL));
        else
            circlePaint.setMaskFilter(new BlurMaskFilter(strokeWidth * (100 - hardness) * 1.8f / 200,
                    BlurMaskFilter.Blur.NORMAL));

    }

    public Matrix transformMatrix;
    public Bitmap layerBitmap;

    public float[] matrixValues = new float[9];

    public final void initMatrix() {
        transformMatrix = new Matrix();
    }

    public void postInvalidateView() {
        // Posting runs invalidate on the thread whose looper the handler was created with, so
        // setters can be called from code that isn't on that thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    public final void initLayers() {
        mBitmapPaint = new Paint();
        mBitmapPaint.setAlpha(255);
        // The layer matches the source in size and config, so it is drawn in bitmap coordinates
        // like the source.
        layerBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), mBitmap.getConfig());
        bufferCanvas = new Canvas(layerBitmap);
    }

    public Canvas bufferCanvas;

    public final void renderLayers() {
        // Clears the previous render so passes from earlier frames don't build up.
        bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        deltaMatrix.reset();
        transformMatrix.reset();
        // Resets transformMatrix to the display matrix each render; getXScale and getYScale read
        // it.
        transformMatrix.set(baseMatrix);

        switch (mode) {
            case 0:
                // Each pass draws with the current deltaMatrix and then scales it about the focal
                // point by 1+blurFocal*i, so zoom compounds: pass 2 draws at (1+b), pass 3 at
                // (1+b)(1+2b). The alpha set at the end of an iteration applies to the next
                // iteration's draw. For example, i=1 gives 255-10=245 (integer division) and i=4
                // gives 155-41=114.
                for (int i = 0; i < 15; i++) {
                    bufferCanvas.setMatrix(deltaMatrix);
                    bufferCanvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
                    float scale = blurFocal * i;
                    deltaMatrix.postScale(1 + scale, 1 + scale, focalPoint[0],
                            focalPoint[1]);
                    int alpha = 0;
                    if (i == 0) {
                        alpha = 255;
                    } else if (i < 4) {
                        alpha = 255 - 155 * i / 15;
                    } else {
                        alpha = 155 - 155 * i / 15;
                    }
                    if (alpha < 0)
                        alpha = 0;

                    mBitmapPaint.setAlpha(alpha);
                }
                break;
            case 1:

                float tx;
                float ty;


                        // The offset per pass is distance = i*motionDistance*5, split into tx =
                        // distance - i*angleMotion and ty as the remaining leg. With
                        // motionDistance 2, angleMotion 4 and i=3 this gives distance 30, tx 18
                        // and ty 24. Odd passes translate back the other way, so the copies
                        // zig-zag around the source.
                        for (int i = 0; i < 20; i++) {
                            bufferCanvas.setMatrix(deltaMatrix);
                            bufferCanvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
                            float distance = i * motionDistance * 5;
                            tx = distance - i * angleMotion ;

                            ty = (float) Math.sqrt(distance * distance - tx * tx);
                            // When tx is negative the pass still draws, but this skips both the
                            // translation and the alpha update.
                            if(tx<0)continue;
                            if (i % 2 == 0) {
                                deltaMatrix.postTranslate(tx , ty );
                            } else {
                                deltaMatrix.postTranslate(-tx , -ty );
                            }
                            int alpha = 0;
                            if (i == 0) {
                                alpha = 255;
                            } else if (i < 4) {
                                alpha = 255 - 155 * i / 20;
                            } else {
                                // From pass 4 on, alpha falls linearly as 100-5i, reaching 5 at
                                // i=19.
                                alpha = (int) (100 - 100 * i / 20f);
                            }
                            mBitmapPaint.setAlpha(alpha);
                        }
                                    break;
            case 2:
                // Rotation about the focal point compounds. The draw at pass i uses the sum of the
                // earlier steps, valueBlurRadius*i*(i-1)/2 degrees; with a step of 2 and i=3 that
                // is 6 degrees.
                for (int i = 0; i < 15; i++) {
                    bufferCanvas.setMatrix(deltaMatrix);
                    bufferCanvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
                    deltaMatrix.postRotate(i * valueBlurRadius, focalPoint[0], focalPoint[1]);
                    int alpha = 0;
                    if (i == 0) {
                        alpha = 255;
                    } else {
                        // fadeRadial is subtracted before the int cast, and the result is clamped
                        // at 0 below.
                        alpha = (int) ((i < 4 ? 255 - 155 * i / 15 : 100 - 100 * i / 15f) - fadeRadial);
                    }

                    if (alpha < 0)
                        alpha = 0;
                    mBitmapPaint.setAlpha(alpha);
                }
                break;


        }


    }

    /**
     * Renders again and copies the layer, so the returned bitmap is unaffected by later renders.
     * It is in bitmap coordinates and does not include the source image or baseMatrix.
     */
    public Bitmap getBitmap() {
        renderLayers();
        Bitmap bitmap = Bitmap.createBitmap(layerBitmap.getWidth(), layerBitmap.getHeight(), layerBitmap.getConfig());

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(layerBitmap, 0, 0, null);

        return bitmap;
    }

    /**
     * Uses the same factor 5 that mode 1 applies to the per-pass distance.
     */
    public float getDistanceMotion() {
        return 5 * motionDistance;
    }

    public float getXScale() {
        transformMatrix.getValues(matrixValues);

        return matrixValues[Matrix.MSCALE_X];
    }

    public float getYScale() {

        transformMatrix.getValues(matrixValues);

        return matrixValues[Matrix.MSCALE_Y];
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);

        // From here on, every draw on this canvas uses bitmap pixel coordinates, matching the
        // layer, focalPoint and the touch mapping.
        canvas.setMatrix(baseMatrix);
        canvas.drawBitmap(mBitmap, 0, 0, null);

        renderLayers();



        switch (mode) {
            case 0: {

                configureCirclePaint();

                // A fresh mask bitmap is made on each frame. The circle is drawn first, then the
                // layer with SRC_OUT keeps blur only outside the circle, so the sharp source
                // underneath shows through the centre and the soft edge blends the two.
                Bitmap focal = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(),
                        mBitmap.getConfig());
                Canvas focalCanvas = new Canvas(focal);
                focalCanvas.drawCircle(focalPoint[0],
                        focalPoint[1], sizeFocal, circlePaint);

                Paint workPaint = new Paint();
                Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
                workPaint.setXfermode(xfermode);
                focalCanvas.drawBitmap(layerBitmap, 0, 0, workPaint);
                workPaint.setXfermode(null);

                workPaint.setAlpha((int) fadeFocal);
                canvas.drawBitmap(focal, 0, 0, workPaint);

                break;
            }
            case 2: {

                Paint workPaint = new Paint();
                workPaint.setAlpha((int) fadeFocal);
                canvas.drawBitmap(layerBitmap, 0, 0, workPaint);

            }
            break;
            case 1: {


                Paint workPaint = new Paint();
                workPaint.setAlpha((int) fadeFocal);

                canvas.drawBitmap(layerBitmap, 0, 0, workPaint);

            }
            break;
        }

        // The target icon is centred on the focal point; mode 1 has no focal point, so the icon is
        // hidden there.
        if (mode != 1) {
            canvas.drawBitmap(targetIcon, focalPoint[0] - targetIcon.getWidth() / 2,
                    focalPoint[1] - targetIcon.getHeight() / 2,  null);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float[] coords = new float[] { event.getX(), event.getY() };
        // Uses the same inverse as baseMatrix, so a tap moves the focal point to the bitmap pixel
        // under the finger.
        revertMatrix.mapPoints(coords);

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN :
                focalPoint[0] = coords[0];
                focalPoint[1] = coords[1];
                break;
            case MotionEvent.ACTION_MOVE :
                focalPoint[0] = coords[0];
                focalPoint[1] = coords[1];
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        postInvalidateView();


        // Returning true keeps MOVE and UP events coming for the gesture; each event, UP included,
        // schedules a redraw.
        return true;
    }

    public void setAngleMotion(float v) {
        angleMotion = v;
        postInvalidateView();
    }

    public void setBlurFocal(float v) {
        blurFocal = v;
        postInvalidateView();
    }

    public void setFadeFocal(float value) {
        fadeFocal = value;
        postInvalidateView();
    }

    public void setFadeMotion(int value) {
        postInvalidateView();
    }

    public void setFadeRadial(float value) {
        fadeRadial = value;
        postInvalidateView();
    }

    public void setHardness(float value) {
        hardness = value;
        postInvalidateView();
    }

    /**
     * Must be called before drawing. It stores the display matrix, computes its inverse for touch
     * mapping, and centres the focal point using integer division of the bitmap size.
     */
    public void setMatrixSetup(Matrix matrix) {
        transformMatrix.set(matrix);
        baseMatrix.set(matrix);
        transformMatrix.invert(revertMatrix);
        focalPoint = new float[]{mBitmap.getWidth()/2, mBitmap.getHeight()/2};
        invalidate();
    }

    /**
     * Expects 0, 1 or 2; any other value draws only the source and the target icon.
     */
    public void setModeView(int mode) {
        this.mode = mode;
        postInvalidateView();
    }

    /**
     * The circle radius and the stroke width that drives the edge blur in configureCirclePaint
     * move together.
     */
    public void setSizeFocal(float value) {
        sizeFocal = value;
        strokeWidth = value;
        postInvalidateView();
    }

    public void setValueBlurRadius(float value) {
        valueBlurRadius = value;
        postInvalidateView();
    }
}
