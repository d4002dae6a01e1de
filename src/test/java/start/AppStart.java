/*
 * Boots the app against a local shop server and records its home screen. ServedApp and the test
 * share the static server field: onCreate starts the server before the test body runs. The test
 * stops it once the shop list fills or the wait runs out, then captures the screen.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import beautyroom.tattoo.body.R;
import com.garreza.photo.app.AppController;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import shop.server.ShopServer;

/**
 * Starts the app (README: the start command). The application starts the shop server where the
 * app's config URL points, then the app itself, whose own start loads the shop config once. It
 * launches the manifest's launcher activity under Robolectric, waits until the home screen lists
 * the shop's packs, prints the texts on screen and writes a screenshot to
 * target/screenshots/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.ServedApp.class)
public class AppStart {

  /** The app, started once the shop server listens, as on a phone that reaches its server. */
  public static class ServedApp extends AppController {
    static ShopServer server;

    @Override
    public void onCreate() {
      // Resolved against the working directory, so the run must start where stubs/shop/packs
      // exists.
      server = new ShopServer(new File("stubs/shop/packs"));
      try {
        // Only the port is taken from the configured URL, and the server binds to localhost. A URL
        // with no explicit port gives -1, which InetSocketAddress rejects.
        server.start(Uri.parse(getString(R.string.shop_config_url)).getPort());
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      super.onCreate();
    }
  }

  @Test
  public void start() throws Exception {
    android.app.Application app = RuntimeEnvironment.getApplication();
    // A package with no launcher activity gives null here, and the next line throws.
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity home = Robolectric.buildActivity(
        Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
    RecyclerView packs = home.findViewById(R.id.rcv_shop_free_list_home);
    // Waits at most 250 rounds of 20 ms, about 5 seconds, and leaves once the list has an adapter
    // and a child. Each idle runs the work posted to the main thread in the meantime. On timeout
    // the test still goes on and captures whatever shows.
    for (int i = 0; i < 250 && (packs.getAdapter() == null || packs.getChildCount() == 0); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    ServedApp.server.stop();
    View screen = home.getWindow().getDecorView();
    print(screen);
    // A decor view with zero width or height makes createBitmap throw.
    Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(shot));
    File file = new File("target/screenshots/home.png");
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      shot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: " + file.getAbsolutePath());
  }

  /**
   * Depth-first in child order; a view that is not visible is skipped along with its whole
   * subtree.
   */
  private static void print(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
