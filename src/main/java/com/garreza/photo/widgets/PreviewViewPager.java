/*
 * Adds nothing to ViewPager; the two-argument constructor lets it be inflated from XML layouts.
 */
package com.garreza.photo.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager of pack previews. */
public class PreviewViewPager extends ViewPager {
    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
