package e.i.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the uCrop image cropper (not served by a package registry), with the obfuscated
 * names the app calls: a(source, destination) = of, a(Options) = withOptions, a(Activity) =
 * start, which opens CropActivity with request 69.
 */
public class i_2 {
    public static final int REQUEST_CROP = 69;
    public final Intent intent = new Intent();

    public static i_2 a(Uri source, Uri destination) {
        i_2 crop = new i_2();
        crop.intent.putExtra(CropActivity.SOURCE, source);
        crop.intent.putExtra(CropActivity.DESTINATION, destination);
        return crop;
    }

    public i_2 a(a_2 options) {
        intent.putExtra(CropActivity.COLOR, options.color);
        return this;
    }

    public void a(Activity activity) {
        // Opens this stub's CropActivity rather than uCrop's own screen; the request code 69
        // matches uCrop's.
        intent.setClass(activity, CropActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** Stand-in for uCrop's Options: a(int) sets the screen's colour. */
    public static class a_2 {
        public int color;

        public void a(int color) {
            this.color = color;
        }
    }
}
