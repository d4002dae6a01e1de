package h.a.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the GPUImage renderer (a GPU renderer, which cannot run here): it keeps the image
 * and the filter it is given, and b() hands back a copy of the image.
 */
public class a_2 {
    public Bitmap image;
    public Object filter;

    public a_2(Context context) {
    }

    /** setImage */
    public void b(Bitmap image) {
        this.image = image;
    }

    /** setFilter */
    public void a(Object filter) {
        this.filter = filter;
    }

    /** getBitmapWithFilterApplied */
    public Bitmap b() {
        // Returns the image unfiltered, whereas GPUImage renders the set filter.
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }
}
