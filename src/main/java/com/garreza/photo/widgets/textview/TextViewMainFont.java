/*
 * Loads the font from assets each time one is built; createFromAsset throws if
 * font_text/ahundredmiles.ttf is missing from the assets.
 */
package com.garreza.photo.widgets.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView in the app's main font. */
public class TextViewMainFont extends TextView {
    public TextViewMainFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "font_text/ahundredmiles.ttf"));
    }
}
