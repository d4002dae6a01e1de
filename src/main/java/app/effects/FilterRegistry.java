/*
 * Builds the blur filter list, one BlurProcessor per entry of NAMES, each given a
 * BlurStrengthParam from the same index of STRENGTHS. The two arrays are parallel, so a new name
 * needs a strength at the same index.
 */
package app.effects;

import android.content.Context;

import editor.filter.blur.engine.BlurProcessor;
import editor.filter.blur.engine.param.BlurStrengthParam;

import java.util.ArrayList;
import java.util.List;

/** The beauty filters of the filter panel: softening blurs of rising strength. */
public class FilterRegistry {
    public static final String[] NAMES = {"Soft", "Smooth", "Dreamy"};
    public static final int[] STRENGTHS = {1, 3, 6};

    public static List<BlurProcessor> loadFilters(Context context) {
        List<BlurProcessor> filters = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            BlurProcessor filter = new BlurProcessor();
            filter.setName(NAMES[i]);
            filter.addParam(new BlurStrengthParam(STRENGTHS[i]));
            filters.add(filter);
        }
        return filters;
    }
}
