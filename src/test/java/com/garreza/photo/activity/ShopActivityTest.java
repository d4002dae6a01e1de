/*
 * Tests the sticker shop screen against a local ShopServer serving the packs under
 * stubs/shop/packs, and provides the server and waiting helpers that MainActivityTest reuses. The
 * server is held in a static field, so one instance serves all tests of a class. loadShop starts
 * it only when the field is null, and stopServer nulls the field so the next loadShop starts it
 * again. waitFor is how every test reaches state produced on background threads: it sleeps and
 * drains the main looper until a condition holds. The tests address packs by their list position
 * in the server's order: 0 gems, 1 hearts, 2 stars.
 */
package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.filter.editor.helper.StickerDownloader;
import app.filter.ui.PreviewThumbnailFragment;
import beautyroom.tattoo.body.R;
import com.garreza.photo.app.AppController;
import editor.common.app.util.AppConfig;
import editor.common.app.util.BitmapUtils;
import editor.common.app.widget.sticker.StickerItem;
import editor.core.app.helper.FragmentFinder;
import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import shop.server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
  static ShopServer server;
  private final AppController app = (AppController) RuntimeEnvironment.getApplication();

  /** Runs the main looper until the condition holds (background loads finish on their own). */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // At most 250 rounds of 20 ms, about 5 seconds. Sleeping lets background work progress, and
    // idling runs the callbacks it has posted to the main thread.
    for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The condition is checked once more after the loop, so a condition met on the last idle still
    // passes.
    assertTrue("timed out", condition.getAsBoolean());
  }

  /** Starts the shop server where the app's config URL points, and waits for the config. */
  static void loadShop(AppController app) throws Exception {
    if (server == null) {
      server = new ShopServer(new File("stubs/shop/packs"));
      // The port is taken from the app's own config URL resource, so the app's requests reach this
      // server without changing the app.
      server.start(Uri.parse(app.getString(R.string.shop_config_url)).getPort());
      app.loadShopConfig();  // the app's own load ran before the server was up
    }
    waitFor(() -> AppConfig.shopConfig != null);
  }

  @Before
  public void setUp() throws Exception {
    loadShop(app);
  }

  @After
  public void resetConfig() {
    // The config is static and shared across tests, so it is cleared for the next test.
    AppConfig.shopConfig = null;
    AppConfig.launchState = -1;
  }

  @AfterClass
  public static void stopServer() {
    // Nulling the field after stopping lets a later loadShop start a new server.
    server.stop();
    server = null;
  }

  private ShopActivity open() {
    ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
    // Idling runs the work posted during setup so the pack list has its adapter before the test
    // reads it.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private RecyclerView list(Activity activity) {
    return activity.findViewById(R.id.rcv_shop_free_list);
  }

  /** Taps the pack's row, then the download / use button of its preview page. */
  private TextView openPreviewAndTap(ShopActivity activity, int position) {
    list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The preview pager tags each page "preview" plus the pack's position; the button is found on
    // that page.
    View page = activity.findViewById(R.id.vpg_preview_img).findViewWithTag("preview" + position);
    TextView button = page.findViewById(R.id.txt_preview_download);
    button.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return button;
  }

  @Test
  public void listShowsServerPacksAndSearchNarrowsIt() throws Exception {
    ShopActivity activity = open();
    RecyclerView list = list(activity);
    assertEquals(3, list.getAdapter().getItemCount());
    TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_sticker_name);
    assertEquals("gems", name.getText().toString());

    ((EditText) activity.findViewById(R.id.edt_sticker_shop_search)).setText("STA");
    // The search runs through posted work, hence the wait; "STA" must still match "stars", so
    // matching ignores case.
    waitFor(() -> list.getAdapter().getItemCount() == 1);
    // The config's full list is unchanged by the search, which only narrows the displayed list.
    assertEquals("stars", AppConfig.shopConfig.getStickers().get(2).getFolderName());
  }

  @Test
  public void freePackDownloadsIntoStickerFolderAndReportsIt() throws Exception {
    ShopActivity activity = open();
    StickerItem hearts = AppConfig.shopConfig.getStickers().get(1);
    TextView button = openPreviewAndTap(activity, 1);
    // The button text turns to USE when the download completes; the checks below rely on that
    // state.
    waitFor(() -> button.getText().toString().equals("USE"));

    // The download updates the shared config's pack item, whose type must now be 2.
    assertEquals(2, hearts.getType());
    File folder = new File(BitmapUtils.getStickerDir(activity, "/s/", ""), "hearts");
    // The pack's folder must hold exactly two files, and a known pixel of one of them is compared
    // exactly to show it was saved intact.
    assertEquals(2, folder.list().length);
    assertEquals(0xFFE0205A, BitmapFactory.decodeFile(folder + "/heart_1.png").getPixel(32, 32));
    // The shop's result intent reports both the completed download and the pack's folder name, for
    // the screen that started the shop.
    Intent result = shadowOf(activity).getResultIntent();
    assertTrue(result.getBooleanExtra("is_download_completed", false));
    assertEquals("hearts", result.getStringExtra("is_use_sticker"));

    button.performClick();  // USE on a downloaded pack chooses it
    assertTrue(activity.isFinishing());
  }

  @Test
  public void premiumPackWithoutPremiumOpensPremiumPanel() throws Exception {
    ShopActivity activity = open();
    TextView button = openPreviewAndTap(activity, 0);
    // A premium pack shows the upgrade label and opens the premium panel without downloading
    // anything.
    assertEquals(activity.getString(R.string.upgrade_premium), button.getText().toString());
    assertTrue(FragmentFinder.findToolFragment(activity).isVisible());
    assertFalse(new File(BitmapUtils.getStickerDir(activity, "/s/", ""), "gems").exists());

    activity.onBackPressed();  // back closes the panel first, the preview stays
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(FragmentFinder.findToolFragment(activity));
    assertNotNull(FragmentFinder.findPreviewThumbnailFragment(activity));
  }

  @Test
  public void backClosesPreviewBeforeShop() {
    ShopActivity activity = open();
    // Opening a preview and then pressing back twice shows the order: preview first, then the shop
    // itself.
    list(activity).findViewHolderForAdapterPosition(2).itemView.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    PreviewThumbnailFragment preview = FragmentFinder.findPreviewThumbnailFragment(activity);
    assertTrue(preview.isVisible());

    activity.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(FragmentFinder.findPreviewThumbnailFragment(activity));
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void downloadWithServerDownReportsErrorAndWritesNothing() throws Exception {
    ShopActivity activity = open();
    StickerItem stars = AppConfig.shopConfig.getStickers().get(2);
    // Stops the server before downloading, so every request fails; the callback records which
    // outcome it reached.
    stopServer();
    AtomicReference<String> outcome = new AtomicReference<>();
    new StickerDownloader(activity).download(activity, stars.getUrl(), stars.getThumbnailUrl(), "stars", "stars",
        new StickerDownloader.DownloadCallback() {
          @Override public void onStart() {}
          @Override public void onSuccess(List<String> files) { outcome.set("success"); }
          @Override public void onError() { outcome.set("error"); }
        }, false);
    waitFor(() -> outcome.get() != null);
    assertEquals("error", outcome.get());
    // A failed download must not leave a partial folder behind.
    assertFalse(new File(BitmapUtils.getStickerDir(activity, "/s/", ""), "stars").exists());
    // stopServer nulled the field, so this starts a new server. Without it, the class's
    // @AfterClass stopServer would call stop on null.
    loadShop(app);
  }
}
