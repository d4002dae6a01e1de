/*
 * Pairs a BlurProcessor with its thumbnail; FilterStore replaces thumbBitmap with the filtered
 * version.
 */
package app.filter.model;

import android.graphics.Bitmap;

import editor.filter.blur.engine.BlurProcessor;

/** A filter of the list, with the thumbnail it is shown on. */
public class FilterItem {
    public Bitmap thumbBitmap;
    public BlurProcessor processor;
}
