/*
 * Renders one of several effects over a source bitmap and shows the result as a View; the integer
 * mode picks the effect and translateValue sets its strength. The constructor calls initBitmaps,
 * which splits the source into red-only, green-only and blue-only copies and builds a blurred mask
 * paint; warpBitmaps recombines those copies for modes 0 to 3. renderCurrentMode sends each other
 * mode either to a drawing method here or to a filter object handed to renderer, and onDraw and
 * getPreview both call it. Several paints, gradients, paths and sizes are built on first use and
 * kept in fields, so later calls reuse them.
 */
package app.effects.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.TypedValue;
import android.view.View;

import beautyroom.tattoo.body.R;

import editor.common.app.util.BitmapUtils;

import h.a.a.a.a.a_2;
import h.a.a.a.a.e_2;
import h.a.a.a.a.g_2;
import h.a.a.a.a.h_2;
import h.a.a.a.a.i_2;
import h.a.a.a.a.j_2;
import h.a.a.a.a.l;
import h.a.a.a.a.n;
import h.a.a.a.a.p;

import java.util.Random;

public class ImageEffectView extends View {
   /**
    * Blur strength for the scan-line paint in scanLineEffect: 100 or more turns the blur off, 0 or
    * less gives the widest blur.
    */
   public float blurLevel = 20.0F;
   public Paint bluePaint;
   public Bitmap blueBitmap;
   public Canvas blueCanvas;
   public Context context;
   public float cellHeight;
   public float cellWidth;
   public String[] endColor;
   public int frameCounter = 0;
   public Paint greenPaint;
   public Bitmap greenBitmap;
   public Canvas greenCanvas;
   public boolean initialized;
   public Paint strokePaint;
   /**
    * gridColumns and gridRows must be declared above meshVertices, because field initializers run
    * in text order and would otherwise read 0 when sizing the array.
    */
   public int gridColumns = 100;
   public int gridRows = 100;
   /**
    * One x and one y per vertex of a (gridRows + 1) by (gridColumns + 1) grid, so 2 * 101 * 101 =
    * 20402 floats at the defaults.
    */
   public float[] meshVertices = new float[2 * (1 + gridRows) * (1 + gridColumns)];
   public int mode = 0;
   public Paint highlightPaint;
   public RectF highlightRect;
   public Path linePath;
   public Paint linePaint;
   public LightingColorFilter redFilter;
   public LightingColorFilter greenFilter;
   public LightingColorFilter blueFilter;
   public Paint redPaint;
   public Bitmap redBitmap;
   public Canvas redCanvas;
   public Matrix rotateMatrix;
   public a_2 renderer;
   public Paint sweepPaint;
   public RectF sweepBounds;
   public SweepGradient sweepGradient;
   public RadialGradient radialGradient;
   public int[] sweepColors;
   /**
    * 0 means not yet sized; fadeEffect sets it once from the first result width and keeps it.
    */
   public int stripWidth;
   public float blurRadius;
   public Paint lightenPaint;
   public float radius;
   /**
    * Amount subtracted from the scale at each nesting level in zoomEffect and scaledFrame; nesting
    * stops once the scale drops below it.
    */
   public float stepSize;
   public String[] startColor;
   public Bitmap sourceBitmap;

   /**
    * Returns a new ARGB_8888 bitmap of the same size; a ColorMatrix with saturation 0 turns each
    * pixel into its grey luminance and keeps its alpha. Each call allocates a fresh bitmap, so
    * sweepCircleEffect gets two grey copies per frame.
    */
   public static Bitmap desaturate(Bitmap source) {
      Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(result);
      Paint paint = new Paint();
      ColorMatrix colorMatrix = new ColorMatrix();
      colorMatrix.setSaturation(0.0F);
      paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
      canvas.drawBitmap(source, 0.0F, 0.0F, paint);
      return result;
   }

   public Matrix setUpMatrix;
   public float centerX;
   public float centerY;
   public int translateValue = 0;
   public Paint maskPaint;
   public float lineSpacing;

   /**
    * sourceBitmap and blurRadius have to be assigned before initBitmaps runs, since it reads the
    * source size and chooses the mask blur from blurRadius.
    */
   public ImageEffectView(Context context, Bitmap source) {
      super(context);
      this.initialized = true;
      this.rotateMatrix = new Matrix();
      this.sweepColors = new int[]{Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};
      this.blurRadius = 10.0F;
      this.stripWidth = 0;
      this.stepSize = 0.1F;
      this.context = context;
      this.sourceBitmap = source;
      this.setUpMatrix = new Matrix();

      initBitmaps();
      this.startColor = this.getResources().getStringArray(R.array.startColor);
      this.endColor = this.getResources().getStringArray(R.array.endColor);
      // The division is done on ints before widening, so a width of 801 gives a centre of 400.0.
      this.centerX = source.getWidth() / 2;
      this.centerY = source.getHeight() / 2;
   }

   /**
    * LightingColorFilter multiplies each channel by the matching channel of its colour and adds 0,
    * so painting with Color.RED keeps only red, and the same holds for green and blue. The red and
    * blue copies are offset by -translateValue and +translateValue; when the constructor calls
    * this, translateValue still holds its initial 0, so all three copies line up.
    */
   public final void initBitmaps() {
      this.redBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
      this.greenBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
      this.blueBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
      this.redCanvas = new Canvas(this.redBitmap);
      this.blueCanvas = new Canvas(this.blueBitmap);
      this.greenCanvas = new Canvas(this.greenBitmap);
      this.redFilter = new LightingColorFilter(Color.RED, 0);
      this.greenFilter = new LightingColorFilter(Color.GREEN, 0);
      this.blueFilter = new LightingColorFilter(Color.BLUE, 0);
      this.bluePaint = new Paint();
      this.greenPaint = new Paint();
      this.redPaint = new Paint();
      this.redPaint.setColorFilter(this.redFilter);
      this.greenPaint.setColorFilter(this.greenFilter);
      this.bluePaint.setColorFilter(this.blueFilter);
      this.lightenPaint = new Paint();
      this.lightenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
      this.redCanvas.drawBitmap(this.sourceBitmap, -this.translateValue, 0.0F, this.redPaint);
      this.blueCanvas.drawBitmap(this.sourceBitmap, this.translateValue, 0.0F, this.bluePaint);
      this.greenCanvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, this.greenPaint);
      this.renderer = new a_2(this.context);
      this.renderer.b(this.sourceBitmap);
      // Integer division: a 1000-wide source gives a radius of 125.
      this.radius = this.sourceBitmap.getWidth() / 8;
      this.maskPaint = new Paint();
      this.maskPaint.setAlpha(255);
      this.maskPaint.setAntiAlias(true);
      this.maskPaint.setStyle(Paint.Style.FILL);
      this.maskPaint.setStrokeJoin(Paint.Join.ROUND);
      this.maskPaint.setStrokeCap(Paint.Cap.ROUND);
      this.maskPaint.setStrokeWidth(this.radius);
      // Blur for the mask edge: at blurRadius 10 and radius 100 the last branch gives 100 * 90 *
      // 1.8 / 200 = 81. At blurRadius 0 it would give radius * 0.9, the same value the third
      // branch sets for zero or below.
      if(this.blurRadius >= 100.0F) {
         this.maskPaint.setMaskFilter(null);
      } else if(this.radius <= 0.0F) {
         this.maskPaint.setMaskFilter(null);
      } else if(this.blurRadius <= 0.0F) {
         this.maskPaint.setMaskFilter(new BlurMaskFilter(this.radius * 1.8F / 2.0F, BlurMaskFilter.Blur.NORMAL));
      } else {
         this.maskPaint.setMaskFilter(new BlurMaskFilter(this.radius * (100.0F - this.blurRadius) * 1.8F / 200.0F, BlurMaskFilter.Blur.NORMAL));
      }

   }

   /**
    * invalidate schedules onDraw, which renders again through renderCurrentMode with the new mode.
    */
   public void setMode(int mode) {
      this.mode = mode;
      this.invalidate();
   }

   /**
    * Matrix.set copies the values into this view's own matrix, so the caller may go on changing
    * its instance without moving the image.
    */
   public void setSetUpMatrix(Matrix matrix) {
      this.setUpMatrix.reset();
      this.setUpMatrix.set(matrix);
      this.invalidate();
   }

   /**
    * interpolate reads the value as a percentage, warpBitmaps as a pixel offset, and
    * blockShiftEffect uses its parity to choose a branch.
    */
   public void setTranslateValues(int translateValue) {
      this.translateValue = translateValue;
      this.invalidate();
   }

   /**
    * Builds an opaque red band mask in result, copies it into shifted, and then draws the source
    * there with SRC_IN, so only the band parts of the source remain. Result is then painted with
    * the full source, and the band copy is drawn 40 px to the right on top. Random is fresh on
    * every call, so each draw places the bands differently.
    */
   public final Bitmap blockShiftEffect() {
      Bitmap result = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
      Bitmap shifted = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
      Canvas canvas = new Canvas(result);
      Random random = new Random();
      // Even values make two bands whose heights add up to half the image; odd values make three
      // bands, one starting in each third.
      if(this.translateValue % 2 == 0) {
         int firstTop = random.nextInt(this.sourceBitmap.getHeight());
         int firstHeight = random.nextInt(this.sourceBitmap.getHeight() / 2);
         // For a height of 800, a first height of 150 leaves 400 - 150 = 250 for the second band.
         int secondHeight = this.sourceBitmap.getHeight() / 2 - firstHeight;
         int secondTop = this.randomExcluding(firstTop, firstHeight, random, this.sourceBitmap.getHeight() / 2);
         Paint paint = new Paint();
         paint.setStyle(Paint.Style.FILL);
         paint.setColor(Color.RED);
         canvas.drawColor(Color.TRANSPARENT);
         canvas.drawRect(0.0F, firstTop, this.sourceBitmap.getWidth(), firstTop + firstHeight, paint);
         canvas.drawRect(0.0F, secondTop, this.sourceBitmap.getWidth(), secondTop + secondHeight, paint);
         Canvas shiftedCanvas = new Canvas(shifted);
         shiftedCanvas.drawColor(Color.TRANSPARENT);
         shiftedCanvas.drawBitmap(result, 0.0F, 0.0F, null);
         // SRC_IN keeps source pixels only where the red mask already in shifted is opaque, so
         // shifted ends up holding just the source strips.
         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
         shiftedCanvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, paint);
         canvas.drawColor(Color.TRANSPARENT);
         canvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, null);
         canvas.drawBitmap(shifted, 40.0F, 0.0F, null);
      } else {
         // Random.nextInt throws for a bound of 0 or less, so this branch needs a height of at
         // least 303; at 302 the bound here is 302 / 3 - 100 = 0.
         int firstTop = random.nextInt(this.sourceBitmap.getHeight() / 3 - 100);
         // Used as the band's height: a draw in [0, h/3 - firstTop) plus firstTop. With h = 900
         // and firstTop = 50 it lies in [50, 300).
         int firstHeight = random.nextInt(this.sourceBitmap.getHeight() / 3 - firstTop) + firstTop;
         int secondStart = this.sourceBitmap.getHeight() / 3;
         int secondTop = random.nextInt(this.sourceBitmap.getHeight() * 2 / 3 - 100 - secondStart) + secondStart;
         int secondHeight = random.nextInt(this.sourceBitmap.getHeight() * 2 / 3 - secondTop) + secondTop;
         int thirdStart = this.sourceBitmap.getHeight() * 2 / 3;
         int thirdTop = random.nextInt(this.sourceBitmap.getHeight() - 100 - thirdStart) + thirdStart;
         // With h = 900 and secondTop = 400, thirdHeight lies in [500, 900); drawRect clips
         // whatever runs past the bitmap bottom.
         int thirdMin = this.sourceBitmap.getHeight() - secondTop;
         int thirdHeight = random.nextInt(this.sourceBitmap.getHeight() - thirdMin) + thirdMin;
         Paint paint = new Paint();
         paint.setStyle(Paint.Style.FILL);
         paint.setColor(Color.RED);
         canvas.drawRect(0.0F, firstTop, this.sourceBitmap.getWidth(), firstTop + firstHeight, paint);
         canvas.drawRect(0.0F, secondTop, this.sourceBitmap.getWidth(), secondTop + secondHeight, paint);
         canvas.drawRect(0.0F, thirdTop, this.sourceBitmap.getWidth(), thirdTop + thirdHeight, paint);
         Canvas shiftedCanvas = new Canvas(shifted);
         shiftedCanvas.drawColor(Color.TRANSPARENT);
         shiftedCanvas.drawBitmap(result, 0.0F, 0.0F, null);
         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
         shiftedCanvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, paint);
         canvas.drawColor(Color.TRANSPARENT);
         canvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, null);
         canvas.drawBitmap(shifted, 40.0F, 0.0F, null);
      }
      return result;
   }

   // Picks a random value below bound; one inside (start, end) is replaced by its shifted copy,
   // retrying while that copy falls inside too.
   public final int randomExcluding(int start, int end, Random random, int bound) {
      // Example: bound 500 and end 200 give shift 300. A value of 150 inside (100, 200) shifts to
      // 450, falls outside, and 450 is returned. bound must be positive.
      int shift = bound - end;
      int value = random.nextInt(bound);
      // Both bounds are exclusive, so a value equal to start or end is kept as it is.
      if(value > start && value < end) {
         int shiftedValue = shift + value;
         if(shiftedValue > start && shiftedValue < end) {
            value = this.randomExcluding(start, end, random, bound);
         } else {
            value = shiftedValue;
         }
      }

      return value;
   }

   /**
    * Each level draws the source scaled by scale / offset about the centre and then draws the next
    * level through the same scaled canvas, which stacks ever smaller copies. Nesting ends when
    * scaleFactor falls below stepSize; zoomEffect gives a worked trace.
    */
   public final Bitmap scaledFrame(float scale, float offset) {
      ++frameCounter;                 // count recursive calls
      Matrix matrix = new Matrix();   // create a new transformation matrix
      float scaleFactor = scale / offset; // adjust scale relative to offset
      matrix.setScale(scaleFactor, scaleFactor,
              sourceBitmap.getWidth() / 2,
              sourceBitmap.getHeight() / 2); // scale around image center

      // create a new transparent bitmap with image dimensions
      Bitmap offC = Bitmap.createBitmap(
              sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
      Canvas offCanvas = new Canvas(offC);       // draw on this bitmap
      offCanvas.drawColor(Color.TRANSPARENT);        // ensure background is transparent
      offCanvas.setMatrix(matrix);              // apply scaling matrix to canvas
      offCanvas.drawBitmap(sourceBitmap, 0, 0, null); // draw the base image scaled

      // if the scale is still at least the stepSize, continue the recursion
      if (scaleFactor >= stepSize) {
         // The inner frame goes through offCanvas's scaling matrix, so it is shrunk again on top
         // of its own scale.
         offCanvas.drawBitmap(scaledFrame(scaleFactor - stepSize,
                 1.0F / offset - stepSize), 0, 0, null);
      }
      return offC;
   }

   /**
    * 132 floats hold 66 vertices, an 11 by 6 grid for a 10 by 5 mesh. In each mode one channel
    * copy is drawn on the plain mesh, a second is drawn with its right column moved right by
    * translateValue through a canvas moved left by the same amount, and the third goes straight
    * onto output. LIGHTEN keeps the larger value of each channel, and each copy holds only its own
    * channel, so aligned areas get their full colour back while offset ones show coloured fringes.
    */
   public final Bitmap warpBitmaps(Bitmap red, Bitmap green, Bitmap blue) {
      float[] vertices = new float[132];
      // Integer division before the float store: a 1000-wide source gives cells 100 wide.
      this.cellWidth = this.sourceBitmap.getWidth() / 10;
      this.cellHeight = this.sourceBitmap.getHeight() / 5;
      float[] shiftedVertices = new float[vertices.length];
      float[] leftVertices = new float[vertices.length];
      int index = 0;
      Matrix matrix = new Matrix();
      Bitmap layer = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
      Bitmap output = Bitmap.createBitmap(layer);
      Canvas layerCanvas = new Canvas(layer);
      Canvas outputCanvas = new Canvas(output);
      // Any mode other than 0 to 3 returns sourceBitmap itself rather than a copy.
      int currentMode = this.mode;
      if(currentMode != 0) {
         if(currentMode != 1) {
            if(currentMode != 2) {
               if(currentMode != 3) {
                  return this.sourceBitmap;
               }

               while(index < vertices.length) {
                  // index / 2 is the vertex number; % 11 gives its column and / 11 its row. Index
                  // 24 is vertex 12, at column 1 and row 1.
                  vertices[index] = (index / 2 % 11) * this.cellWidth;
                  vertices[index + 1] = (index / 2 / 11) * this.cellHeight;
                  shiftedVertices[index] = vertices[index];
                  shiftedVertices[index + 1] = vertices[index + 1];
                  if(index / 2 % 11 == 10) {
                     shiftedVertices[index] += this.translateValue;
                  }

                  index += 2;
               }

               layerCanvas.drawBitmapMesh(red, 10, 5, vertices, 0, null, 0, this.lightenPaint);
               // Combined with the right column moved right, this shifts every column left by
               // translateValue except the last. With a width of 1000 and translateValue 20,
               // columns sit at -20, 80, ..., 880 and 1000, so the last cell stretches to 120 px.
               matrix.postTranslate(-this.translateValue, 0.0F);
               layerCanvas.setMatrix(matrix);
               layerCanvas.drawBitmapMesh(blue, 10, 5, shiftedVertices, 0, null, 0, this.lightenPaint);
               outputCanvas.drawBitmap(layer, 0.0F, 0.0F, this.lightenPaint);
               outputCanvas.drawBitmapMesh(green, 10, 5, vertices, 0, null, 0, this.lightenPaint);
               return output;
            }

            while(index < vertices.length) {
               vertices[index] = (index / 2 % 11) * this.cellWidth;
               vertices[index + 1] = (index / 2 / 11) * this.cellHeight;
               shiftedVertices[index] = vertices[index];
               shiftedVertices[index + 1] = vertices[index + 1];
               if(index / 2 % 11 == 10) {
                  shiftedVertices[index] += this.translateValue;
               }

               index += 2;
            }

            layerCanvas.drawBitmapMesh(blue, 10, 5, vertices, 0, null, 0, this.lightenPaint);
            matrix.postTranslate(-this.translateValue, 0.0F);
            layerCanvas.setMatrix(matrix);
            layerCanvas.drawBitmapMesh(red, 10, 5, shiftedVertices, 0, null, 0, this.lightenPaint);
            outputCanvas.drawBitmap(layer, 0.0F, 0.0F, this.lightenPaint);
            outputCanvas.drawBitmapMesh(green, 10, 5, vertices, 0, null, 0, this.lightenPaint);
            return output;
         }

         while(index < vertices.length) {
            vertices[index] = (index / 2 % 11) * this.cellWidth;
            vertices[index + 1] = (index / 2 / 11) * this.cellHeight;
            shiftedVertices[index] = vertices[index];
            shiftedVertices[index + 1] = vertices[index + 1];
            if(index / 2 % 11 == 10) {
               shiftedVertices[index] += this.translateValue;
            }

            index += 2;
         }

         layerCanvas.drawBitmapMesh(red, 10, 5, vertices, 0, null, 0, this.lightenPaint);
         matrix.postTranslate(-this.translateValue, 0.0F);
         layerCanvas.setMatrix(matrix);
         layerCanvas.drawBitmapMesh(green, 10, 5, shiftedVertices, 0, null, 0, this.lightenPaint);
         outputCanvas.drawBitmap(layer, 0.0F, 0.0F, this.lightenPaint);
         outputCanvas.drawBitmapMesh(blue, 10, 5, vertices, 0, null, 0, this.lightenPaint);
         return output;
      } else {
         // Mode 0 also builds leftVertices with the left column pulled left. Drawn through a
         // canvas moved right, it shifts blue right and stretches its first cell, mirroring red's
         // shift to the left.
         while(index < vertices.length) {
            vertices[index] = (index / 2 % 11) * this.cellWidth;
            vertices[index + 1] = (index / 2 / 11) * this.cellHeight;
            shiftedVertices[index] = vertices[index];
            shiftedVertices[index + 1] = vertices[index + 1];
            leftVertices[index] = vertices[index];
            leftVertices[index + 1] = vertices[index + 1];
            if(index / 2 % 11 == 0) {
               leftVertices[index] -= this.translateValue;
            } else if(index / 2 % 11 == 10) {
               shiftedVertices[index] += this.translateValue;
            }

            index += 2;
         }

         layerCanvas.drawBitmapMesh(green, 10, 5, vertices, 0, null, 0, this.lightenPaint);
         matrix.postTranslate(-this.translateValue, 0.0F);
         layerCanvas.setMatrix(matrix);
         layerCanvas.drawBitmapMesh(red, 10, 5, shiftedVertices, 0, null, 0, this.lightenPaint);
         outputCanvas.drawBitmap(layer, 0.0F, 0.0F, this.lightenPaint);
         matrix.reset();
         matrix.postTranslate(this.translateValue, 0.0F);
         outputCanvas.setMatrix(matrix);
         outputCanvas.drawBitmapMesh(blue, 10, 5, leftVertices, 0, null, 0, this.lightenPaint);
         return output;
      }
   }

   /**
    * Maps percent 0 to 100 linearly onto from to to: 25 with -2 and 2 gives -2 + 25 * 4 / 100 =
    * -1. Values outside 0 to 100 extrapolate past the ends.
    */
   public float interpolate(int percent, float from, float to) {
      return from + percent * (to - from) / 100.0F;
   }

   /**
    * Only the three channel copies from initBitmaps go to BitmapUtils.recycle; sourceBitmap and
    * the per-frame results are not passed.
    */
   public void recycleBitmaps() {
      BitmapUtils.recycle(this.redBitmap);
      BitmapUtils.recycle(this.blueBitmap);
      BitmapUtils.recycle(this.greenBitmap);
   }

   /**
    * Cases 0 to 3 make the same call, because warpBitmaps reads mode itself to choose the channel
    * order. Filter cases set a parameter from interpolate, pass the filter to renderer.a and
    * return renderer.b(). Modes 7, 8 and any value above 19 fall to the default.
    */
   public final Bitmap renderCurrentMode() {
      switch(this.mode) {
      case 0:
         return this.warpBitmaps(redBitmap, greenBitmap, blueBitmap);
      case 1:
         return this.warpBitmaps(redBitmap, greenBitmap, blueBitmap);
      case 2:
         return this.warpBitmaps(redBitmap, greenBitmap, blueBitmap);
      case 3:
         return this.warpBitmaps(redBitmap, greenBitmap, blueBitmap);
      case 4: {
         g_2 filter = new g_2();
         this.renderer.a(filter);
         return this.renderer.b();
      }
      case 5: {
         p filter = new p();
         // translateValue 50 maps to 0 here, 0 maps to -2 and 100 maps to 2.
         filter.a(this.interpolate(this.translateValue, -2.0F, 2.0F));
         this.renderer.a(filter);
         return this.renderer.b();
      }
      case 6: {
         l filter = new l();
         filter.a(this.interpolate(this.translateValue, 1.0F, 100.0F));
         this.renderer.a(filter);
         return this.renderer.b();
      }
      case 9: {
         j_2 filter = new j_2();
         filter.b(this.interpolate(this.translateValue, 0.0F, 4.0F));
         this.renderer.a(filter);
         return this.renderer.b();
      }
      case 10: {
         h_2 filter = new n();
         filter.a(this.interpolate(this.translateValue, 0.0F, 2.0F));
         this.renderer.a(filter);
         return this.renderer.b();
      }
      case 11: {
         e_2 filter = new e_2();
         filter.b(this.interpolate(this.translateValue, 0.0F, 2.0F));
         filter.c(this.interpolate(this.translateValue, 0.0F, 2.0F));
         this.renderer.a(filter);
         return this.renderer.b();
      }
      case 12: {
         i_2 filter = new i_2();
         filter.a(this.interpolate(this.translateValue, 0.0F, 0.06F));
         filter.b(this.interpolate(this.translateValue, 0.0F, 0.006F));
         this.renderer.a(filter);
         return this.renderer.b();
      }
      case 13:
         return this.blockShiftEffect();
      case 14:
         return this.gradientEffect();
      case 15:
         return this.zoomEffect();
      case 16:
         return this.scanLineEffect();
      case 17:
         return this.fadeEffect();
      case 18:
         return this.sweepCircleEffect();
      case 19:
         return this.rippleMeshEffect();
      default:
         return this.sourceBitmap;
      }
   }

   /**
    * The gradient and paint are built once, when all four fields are still null. rotateMatrix is
    * never reset, so each call adds interpolate(translateValue, 0, 360) degrees to the turn so
    * far; at translateValue 10 the sweep advances 36 degrees on every frame even when the value
    * does not change.
    */
   public final Bitmap sweepCircleEffect() {
      if(this.sweepGradient == null && this.radialGradient == null && this.sweepPaint == null && this.sweepBounds == null) {
         this.sweepGradient = new SweepGradient(this.centerX, this.centerY, this.sweepColors, null);
         this.radialGradient = new RadialGradient(this.centerX, this.centerY, (float)Math.sqrt(Math.pow(this.sourceBitmap.getWidth(), 2.0D) + Math.pow(this.sourceBitmap.getHeight(), 2.0D)), Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
         this.sweepPaint = new Paint();
         this.sweepPaint.setStyle(Paint.Style.FILL);
         // 150 is about 59% opacity.
         this.sweepPaint.setAlpha(150);
         // DARKEN keeps the smaller value of each channel, so the coloured sweep tints the grey
         // image without brightening it.
         this.sweepPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
      }

      Bitmap result = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
      Canvas canvas = new Canvas(result);
      canvas.drawBitmap(desaturate(this.sourceBitmap), 0.0F, 0.0F, null);
      this.sweepPaint.setShader(this.sweepGradient);
      this.rotateMatrix.postRotate(this.interpolate(this.translateValue, 0.0F, 360.0F), this.centerX, this.centerY);
      canvas.setMatrix(this.rotateMatrix);
      // The radius is the full diagonal, which more than covers the bitmap from its centre at any
      // rotation angle.
      canvas.drawCircle(this.centerX, this.centerY, (float)Math.sqrt(Math.pow(this.sourceBitmap.getWidth(), 2.0D) + Math.pow(this.sourceBitmap.getHeight(), 2.0D)), this.sweepPaint);
      Bitmap circle = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
      Canvas circleCanvas = new Canvas(circle);
      // maskPaint is shared and left at SRC_IN by the previous call, so it is cleared first and
      // the disc itself is drawn normally.
      this.maskPaint.setXfermode(null);
      // A soft disc a quarter of the width across, its edge blurred by the mask filter set in
      // initBitmaps; the following SRC_IN draw fills it with the grey source.
      circleCanvas.drawCircle(this.centerX, this.centerY, this.sourceBitmap.getWidth() / 8, this.maskPaint);
      this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      circleCanvas.drawBitmap(desaturate(this.sourceBitmap), 0.0F, 0.0F, this.maskPaint);
      // The matrix is reset so the grey disc is placed at the centre without the accumulated
      // rotation.
      canvas.setMatrix(null);
      canvas.drawBitmap(circle, 0.0F, 0.0F, null);
      return result;
   }

   /**
    * Draws the source and then nested, smaller copies over it. translateValue 0 gives progress -3
    * and scale (2 - 3) / (-3 - 1) = 0.25, then scaledFrame(0.15, 0.9) has factor 0.1667 and
    * recurses once more with factor about 0.066, which is below 0.1 and stops. translateValue 100
    * gives progress -32 and scale 30 / 33, about 0.91.
    */
   public final Bitmap zoomEffect() {
      Bitmap result = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
      Canvas canvas = new Canvas(result);
      canvas.drawColor(Color.TRANSPARENT);
      canvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, null);
      float progress = this.interpolate(this.translateValue, -3.0F, -32.0F);
      float scale = (2.0F + progress) / (progress - 1.0F);
      Matrix matrix = new Matrix();
      matrix.setScale(scale, scale, this.sourceBitmap.getWidth() / 2, this.sourceBitmap.getHeight() / 2);
      canvas.setMatrix(matrix);
      float step = this.stepSize;
      if(scale >= step) {
         // frameCounter is reset before each top-level nesting so that it counts only this frame's
         // levels.
         this.frameCounter = 0;
         canvas.drawBitmap(this.scaledFrame(scale - step, 1.0F - step), 0.0F, 0.0F, null);
      }
      return result;
   }

   public final Bitmap gradientEffect() {
      Bitmap result = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
      Canvas canvas = new Canvas(result);
      RectF bounds = new RectF(0.0F, 0.0F, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight());
      Paint paint = new Paint();
      // With five colours and translateValue 60 this gives (int) 2.4 = 2. translateValue has to
      // stay within 0 to 100 to keep the index in range, and startColor needs at least as many
      // entries as endColor.
      int colorIndex = (int)this.interpolate(this.translateValue, 0.0F, this.endColor.length - 1);
      // The gradient spans the View's width at half its height, not the bitmap's, and MIRROR
      // repeats it beyond that span. Color.parseColor throws for a string it cannot parse.
      paint.setShader(new LinearGradient(0.0F, (this.getHeight() / 2), this.getWidth(), (this.getHeight() / 2), Color.parseColor(this.startColor[colorIndex]), Color.parseColor(this.endColor[colorIndex]), Shader.TileMode.MIRROR));
      canvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, null);
      // 110 is about 43% opacity.
      paint.setAlpha(110);
      canvas.drawRect(bounds, paint);
      return result;
   }

   /**
    * For a width of 600 the strip is 100, so the highlight covers x 200 to 400, the middle third.
    * Both sizes are cached from the first call. Alpha follows translateValue: 40 gives (int) 102.0
    * = 102.
    */
   public final Bitmap fadeEffect() {
      Bitmap result = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
      Canvas canvas = new Canvas(result);
      canvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, null);
      if(this.stripWidth == 0) {
         this.stripWidth = (int)(result.getWidth() / 6.0F);
      }

      if(this.highlightRect == null) {
         this.highlightRect = new RectF(result.getWidth() / 2 - this.stripWidth, 0.0F, result.getWidth() / 2 + this.stripWidth, result.getHeight());
      }

      if(this.highlightPaint == null) {
         this.highlightPaint = new Paint();
         this.highlightPaint.setStyle(Paint.Style.FILL);
         this.highlightPaint.setColor(Color.RED);
         // DARKEN against pure red keeps red and pulls green and blue toward zero as alpha rises.
         this.highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
      }

      this.highlightPaint.setAlpha((int)this.interpolate(this.translateValue, 0.0F, 255.0F));
      canvas.drawRect(this.highlightRect, this.highlightPaint);
      return result;
   }

   /**
    * Returns a fresh render of the current mode without the view matrix onDraw applies.
    */
   public Bitmap getPreview() {
      return this.renderCurrentMode();
   }

   /**
    * Draws the mode 0 channel warp and then faint, blurred horizontal lines over it. For a height
    * of 800 the spacing is 8, the stroke 2, and at blurLevel 20 the blur radius is 2 * 80 * 1.8 /
    * 200 = 1.44.
    */
   public final Bitmap scanLineEffect() {
      Bitmap result = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
      Canvas canvas = new Canvas(result);
      // linePath and lineSpacing are shared with rippleMeshEffect. Whichever builds linePath
      // first decides the lines drawn here.
      if(this.linePath == null) {
         this.linePath = new Path();
         this.lineSpacing = this.sourceBitmap.getHeight() / 100.0F;

         for(int line = 0; line < 100; ++line) {
            this.linePath.moveTo(0.0F, this.lineSpacing * line);
            this.linePath.lineTo(this.sourceBitmap.getWidth(), this.lineSpacing * line);
         }
      }

      if(this.linePaint == null) {
         this.linePaint = new Paint();
         this.linePaint.setStyle(Paint.Style.STROKE);
         this.linePaint.setColor(Color.BLACK);
         this.linePaint.setStrokeJoin(Paint.Join.BEVEL);
         this.linePaint.setStrokeCap(Paint.Cap.ROUND);
         this.linePaint.setStrokeWidth(this.lineSpacing / 4.0F);
         if(this.blurLevel >= 100.0F) {
            this.linePaint.setMaskFilter(null);
         } else if(this.lineSpacing / 4.0F <= 0.0F) {
            this.linePaint.setMaskFilter(null);
         } else if(this.blurLevel <= 0.0F) {
            this.linePaint.setMaskFilter(new BlurMaskFilter(this.lineSpacing / 4.0F * 1.8F / 2.0F, BlurMaskFilter.Blur.NORMAL));
         } else {
            this.linePaint.setMaskFilter(new BlurMaskFilter(this.lineSpacing / 4.0F * (100.0F - this.blurLevel) * 1.8F / 200.0F, BlurMaskFilter.Blur.NORMAL));
         }

         this.linePaint.setAlpha(50);
      }

      // warpBitmaps and renderCurrentMode both read mode, so it is set to 0 for the inner render
      // and then put back to 16, the mode that routes here.
      this.mode = 0;
      canvas.drawBitmap(this.renderCurrentMode(), 0.0F, 0.0F, null);
      this.mode = 16;
      canvas.drawPath(this.linePath, this.linePaint);
      return result;
   }

   /**
    * initialized is set true by the constructor, so this setup runs on the first call only.
    * warpBitmaps also writes cellWidth and cellHeight, so this method sets them on every call.
    */
   public final Bitmap rippleMeshEffect() {
      // Integer division: a width of 1000 gives cells 10 wide.
      this.cellWidth = this.sourceBitmap.getWidth() / gridColumns;
      this.cellHeight = this.sourceBitmap.getHeight() / gridRows;
      if(this.initialized) {
         this.initialized = false;
         this.strokePaint = new Paint();
         this.strokePaint.setStyle(Paint.Style.STROKE);
         this.strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5F, this.getResources().getDisplayMetrics()));
         this.linePath = new Path();
         this.lineSpacing = this.sourceBitmap.getHeight() / 200.0F;

         for (int row = 0; row < 200; ++row) {
            this.linePath.moveTo(0.0F, lineSpacing * row);
            this.linePath.lineTo(this.sourceBitmap.getWidth(), lineSpacing * row);
         }
      }

      Bitmap bitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
      Canvas canvas = new Canvas(bitmap);

      // Fills a regular grid: vertex i / 2 sits at column (i / 2) % 101 and row (i / 2) / 101.
      int i = 0;
      int j;
      while (i < this.meshVertices.length) {
         j = i / 2;
         int k = j % (gridColumns + 1);
         j /= gridColumns + 1;
         this.meshVertices[i] = k * this.cellWidth;
         this.meshVertices[i + 1] = j * this.cellHeight;
         i += 2;
      }

      Random random = new Random();
      // A random y; vertices below it take a leftward bump that fades over about eleven cell rows.
      i = random.nextInt(this.sourceBitmap.getHeight());

      for(j = 0; j < this.meshVertices.length; j += 2) {
         // Vertices within 100 px of the right edge are left alone.
         if(this.meshVertices[j + 1] > i && this.meshVertices[j] < (bitmap.getWidth() - 100)) {
            // k is the cell-row distance below the random y, minus one. The shift is 2 dp times
            // -0.1857k² + 1.875k + 2: k = 0 gives 2, k = 5 about 6.73 and k = 10 about 2.18. At k
            // = -1 the factor is about -0.06, a slight shift to the right.
            int k = (int)((this.meshVertices[j + 1] - i) / this.cellHeight) - 1;
            if(k < 11) {
               float r = k;
               float unit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, this.getResources().getDisplayMetrics());
               this.meshVertices[j] -= unit * (-0.1857F * r * r + r * 1.875F + 2.0F);
            }
         }
      }

      canvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, null);
      // SRC_OUT keeps the stroke only where the destination is transparent and clears the
      // destination under it, so the lines cut transparent rows into the copied source.
      this.strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
      canvas.drawPath(this.linePath, this.strokePaint);
      Bitmap shifted = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
      Canvas shiftedCanvas = new Canvas(shifted);
      shiftedCanvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, null);
      // The cut copy goes 7 px right over a full source, so the cut rows show the plain source
      // beneath.
      shiftedCanvas.drawBitmap(bitmap, 7.0F, 0.0F, null);
      canvas.drawColor(Color.TRANSPARENT);
      // The warped mesh samples shifted, so the rows below the random y bend left by the bump
      // amounts.
      canvas.drawBitmapMesh(shifted, gridColumns, gridRows, this.meshVertices, 0, null, 0, null);

      // Crop width: first black pixel in the top row, otherwise the last column index.
      int cropWidth = 0;
      int lastWidth = 0;
      while(true) {
         if(cropWidth >= bitmap.getWidth()) {
            cropWidth = lastWidth;
            break;
         }
         // A fully transparent pixel also reads as zero red, green and blue, so it also ends the
         // scan.
         int pixel = bitmap.getPixel(cropWidth, 0);
         if(Color.red(pixel) == 0 && Color.green(pixel) == 0 && Color.blue(pixel) == 0) {
            break;
         }
         lastWidth = cropWidth;
         cropWidth++;
      }

      // Crop height: first black pixel in the left column, otherwise the last row index.
      int cropHeight = 0;
      int lastHeight = 0;
      while(true) {
         if(cropHeight >= bitmap.getHeight()) {
            cropHeight = lastHeight;
            break;
         }
         int pixel = bitmap.getPixel(0, cropHeight);
         if(Color.red(pixel) == 0 && Color.green(pixel) == 0 && Color.blue(pixel) == 0) {
            break;
         }
         lastHeight = cropHeight;
         cropHeight++;
      }

      // The scans stop at 0 when the corner pixel itself reads as black, so then the mesh output
      // is returned uncropped. Otherwise, for example, a first black pixel at x 950 crops to 950
      // wide and scales back to the source width.
      if(cropWidth > 0 && cropHeight > 0) {
         Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, cropWidth, cropHeight);
         return Bitmap.createScaledBitmap(cropped, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), false);
      } else {
         return bitmap;
      }
   }

   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // setMatrix replaces the canvas's current matrix with the one set through setSetUpMatrix
      // before the new render is drawn.
      canvas.setMatrix(this.setUpMatrix);
      Bitmap preview = this.renderCurrentMode();
      canvas.drawBitmap(preview, 0.0F, 0.0F, null);
   }
}
