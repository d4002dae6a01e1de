package e.i.a;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's crop screen: the whole image is the crop. It decodes the source Uri, writes
 * it to the destination Uri as PNG and returns RESULT_OK, or RESULT_CANCELED when it cannot.
 */
public class CropActivity extends Activity {
    public static final String SOURCE = "crop_source";
    public static final String DESTINATION = "crop_destination";
    public static final String COLOR = "crop_color";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(SOURCE);
        Uri destination = getIntent().getParcelableExtra(DESTINATION);
        try (InputStream in = getContentResolver().openInputStream(source);
             OutputStream out = getContentResolver().openOutputStream(destination)) {
            // No screen is shown: the whole image is saved at once, where uCrop lets the user pick
            // the area.
            Bitmap image = BitmapFactory.decodeStream(in);
            setResult(image != null && image.compress(Bitmap.CompressFormat.PNG, 100, out) ? RESULT_OK : RESULT_CANCELED,
                    getIntent());
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
