/*
 * A named chain of BlurStrengthParam blurs. process feeds each param's result into the next, in
 * the order the params were added, so with no params it returns the bitmap unchanged.
 */
package editor.filter.blur.engine;

import android.graphics.Bitmap;

import editor.filter.blur.engine.param.BlurStrengthParam;

import java.util.ArrayList;
import java.util.List;

/** A named filter: its blur params applied in turn to a bitmap. */
public class BlurProcessor {
    public String name;
    public List<BlurStrengthParam> params = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addParam(BlurStrengthParam param) {
        params.add(param);
    }

    /** Filters the bitmap it is given, which must be mutable, and returns it. */
    public Bitmap process(Bitmap bitmap) {
        for (BlurStrengthParam param : params) {
            // Each param changes the same bitmap object and returns it.
            bitmap = param.apply(bitmap);
        }
        return bitmap;
    }
}
