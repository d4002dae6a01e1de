/*
 * Box-blurs a bitmap in two passes over its packed ARGB pixels.
 */
package editor.filter.blur.engine.param;

import android.graphics.Bitmap;

/**
 * A box blur whose radius in pixels is the strength; 0 leaves the bitmap as it is. apply blurs the
 * bitmap it is given, which must then be mutable, and returns it.
 */
public class BlurStrengthParam {
    public int strength;

    public BlurStrengthParam(int strength) {
        this.strength = strength;
    }

    public Bitmap apply(Bitmap bitmap) {
        if (strength <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] rows = blur(pixels, width, height, 1, width);
        bitmap.setPixels(blur(rows, height, width, width, 1), 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with the strength pixels on either side along one direction (step apart),
     * for each of the lines (lineStep apart); edges repeat the border pixel.
     */
    public final int[] blur(int[] in, int length, int lines, int step, int lineStep) {
        int[] out = new int[in.length];
        int window = 2 * strength + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            long[] sum = new long[4];
            for (int i = -strength; i <= strength; i++) {
                // Indices before the start clamp to 0, so the first window counts the border pixel
                // strength + 1 times.
                add(sum, in[start + Math.min(Math.max(i, 0), length - 1) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                // Each average is at most 255, so the four shifted channels never overlap; the
                // division truncates.
                out[start + i * step] = (int) (sum[0] / window) << 24 | (int) (sum[1] / window) << 16
                        | (int) (sum[2] / window) << 8 | (int) (sum[3] / window);
                // The window slides by one pixel: the clamped pixel entering on the right is added
                // and the one leaving on the left is removed, so each output costs the same
                // whatever the strength. With strength 1 on one channel of [0, 30, 60], the sums
                // 30, 90 and 150 give 10, 30 and 50.
                add(sum, in[start + Math.min(i + strength + 1, length - 1) * step], 1);
                add(sum, in[start + Math.max(i - strength, 0) * step], -1);
            }
        }
        return out;
    }

    public static void add(long[] sum, int color, int sign) {
        // Alpha is read with >>> so it stays unsigned; the other channels are masked to 8 bits.
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * (color >> 16 & 0xFF);
        sum[2] += sign * (color >> 8 & 0xFF);
        sum[3] += sign * (color & 0xFF);
    }
}
