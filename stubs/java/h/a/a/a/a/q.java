package h.a.a.a.a;

import android.graphics.Bitmap;

/** Stand-in for a GPUImage two-input filter base: keeps its second image (see a_2). */
public class q {
    public Bitmap secondImage;

    public void a(Bitmap secondImage) {
        this.secondImage = secondImage;
    }
}
