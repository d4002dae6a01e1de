/*
 * Launches the home screen the way the system launcher would and follows each entry point to the
 * screen it starts. Photo choosers, camera and crop requests are answered through Robolectric's
 * result shadows, and next checks which screen was started. Every test relies on the local shop
 * server owned by ShopActivityTest: setUp starts it if needed and waits for the config. After each
 * test, the server's update value and the static AppConfig fields are reset, because they outlive
 * a test in the same process, and after the class the server is stopped. settle from the editor
 * test base runs pending work after every step that posts some.
 */
package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import app.filter.ui.MainGalleryFragment;
import beautyroom.tattoo.body.R;
import com.garreza.photo.app.AppController;
import editor.common.app.util.AppConfig;
import editor.common.app.util.BitmapUtils;
import editor.core.app.helper.FragmentFinder;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen, started from the manifest's launcher intent with the shop server running. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * The cast requires the manifest's application class to be AppController; the shop config is
   * loaded through this instance.
   */
  private final AppController app = (AppController) RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    // Host fix: FileProvider keeps the folders of the first test; each test has its own.
    java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
    // sCache is a private static field, so it is reached by reflection. If the support library
    // renamed it, getDeclaredField would throw and every test would fail in setUp.
    roots.setAccessible(true);
    ((java.util.Map<?, ?>) roots.get(null)).clear();
    // With read access granted, the pickers open directly; the denial test revokes it to reach the
    // rationale dialog.
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    ShopActivityTest.loadShop(app);
  }

  @After
  public void resetConfig() {
    // Undoes the forced-update setting and clears the static config, so the next test starts from
    // a fresh load.
    ShopActivityTest.server.update = 0;
    AppConfig.shopConfig = null;
    AppConfig.launchState = -1;
  }

  @AfterClass
  public static void stopServer() {
    // Stops the server shared through ShopActivityTest's static field, so the next test class
    // starts its own.
    ShopActivityTest.stopServer();
  }

  private MainActivity start() throws Exception {
    // Uses the package's launcher intent rather than naming the class, so the test follows the
    // manifest; the cast fails if the launcher is not MainActivity.
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    MainActivity activity = (MainActivity) Robolectric.buildActivity(
        Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
    EditorTestBase.settle();
    return activity;
  }

  /** Reloads the config the way the app does at its start, and waits for it. */
  private void reloadConfig() throws Exception {
    // Clearing shopConfig first lets the wait see a new config instead of the one already loaded.
    AppConfig.shopConfig = null;
    AppConfig.launchState = -1;
    app.loadShopConfig();
    ShopActivityTest.waitFor(() -> AppConfig.shopConfig != null);
  }

  /**
   * Depth-first search of the view tree for a Button whose text equals the given string resource.
   * It returns the first match in child order, or null when there is none, in which case tap fails
   * with a NullPointerException.
   */
  static Button button(View root, int text) {
    if (root instanceof Button && ((Button) root).getText().toString().equals(root.getContext().getString(text))) {
      return (Button) root;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        Button found = button(((ViewGroup) root).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static void tap(Activity activity, int text) throws Exception {
    button(activity.getWindow().getDecorView(), text).performClick();
    EditorTestBase.settle();
  }

  /** Answers the photo chooser the home screen opened with the test photo. */
  private static void pickPhoto(Activity activity) throws Exception {
    // The home screen must have asked for a photo through a chooser; the result delivers the test
    // photo as a file Uri, as a gallery app would.
    Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(EditorTestBase.photo())));
    EditorTestBase.settle();
  }

  private static Intent next(Activity activity, Class<?> screen) {
    // Takes the next started intent off the shadow's queue, so each call checks one screen in
    // launch order.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return intent;
  }

  @Test
  public void startShowsTheServersPacksOnceTheConfigArrives() throws Exception {
    // The config is cleared before the start, so the pack list has no adapter yet; it must fill
    // with the server's three packs once the load finishes.
    AppConfig.shopConfig = null;
    AppConfig.launchState = -1;
    MainActivity activity = start();
    RecyclerView packs = activity.findViewById(R.id.rcv_shop_free_list_home);
    assertNull(packs.getAdapter());
    app.loadShopConfig();
    ShopActivityTest.waitFor(() -> packs.getAdapter() != null && packs.getAdapter().getItemCount() == 3);
  }

  @Test
  public void forcedUpdateShowsAPromptThatCannotBeDismissed() throws Exception {
    // The server's update value of 2 is what makes the loaded config demand an update.
    ShopActivityTest.server.update = 2;
    reloadConfig();
    start();
    android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(prompt.isShowing());
    // The prompt can't be cancelled and its negative button is hidden, leaving no way past it.
    assertFalse(shadowOf(prompt).isCancelable());
    assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
  }

  @Test
  public void packsOpenTheirPreviewOrWithAPhotoTheEditor() throws Exception {
    // An empty star.png in the stars sticker folder is enough for the home screen to treat that
    // pack as downloaded.
    File stars = new File(BitmapUtils.getStickerDir(app, "/s/", ""), "stars");
    stars.mkdirs();
    new FileOutputStream(new File(stars, "star.png")).close();
    reloadConfig();
    MainActivity activity = start();
    RecyclerView packs = activity.findViewById(R.id.rcv_shop_free_list_home);
    // Tapping a pack that isn't downloaded opens its preview inside the home screen instead of
    // asking for a photo.
    packs.findViewHolderForAdapterPosition(0).itemView.performClick();   // gems, not downloaded
    EditorTestBase.settle();
    assertTrue(FragmentFinder.findPreviewThumbnailFragment(activity).isVisible());
    activity.onBackPressed();
    EditorTestBase.settle();

    packs.findViewHolderForAdapterPosition(2).itemView.performClick();   // stars, downloaded
    pickPhoto(activity);
    Intent editor = next(activity, FrameEditorActivity.class);
    assertEquals("stars", editor.getStringExtra("selectedSticker"));
    // A downloaded pack asks for a photo and then hands the editor the pack's folder name together
    // with frame type -2.
    assertEquals(-2, editor.getIntExtra("selectedFrameType", 0));
  }

  @Test
  public void editPhotoOpensTheEditorOnThePickedPhoto() throws Exception {
    MainActivity activity = start();
    tap(activity, R.string.edit_photo);
    pickPhoto(activity);
    Intent editor = next(activity, FrameEditorActivity.class);
    assertEquals(EditorTestBase.photo().getPath(), editor.getStringExtra("selectedImagePath"));
    // A plain edit passes a positive MAX_SIZE and no sticker pack.
    assertTrue(editor.getIntExtra("MAX_SIZE", 0) > 0);
    assertNull(editor.getStringExtra("selectedSticker"));
  }

  @Test
  public void cameraPictureOpensTheEditor() throws Exception {
    MainActivity activity = start();
    tap(activity, R.string.camera);
    Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    // The camera writes to this temp file, so the test moves the test photo there. A null result
    // intent then mirrors a camera that reports no data, and the editor must open on that file's
    // path.
    File picture = BitmapUtils.createTempImageFile("tmppic141218.jpg", activity, "", "");
    EditorTestBase.photo().renameTo(picture);   // what the camera app writes
    shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    assertEquals(picture.getPath(), next(activity, FrameEditorActivity.class).getStringExtra("selectedImagePath"));
  }

  @Test
  public void cutGoesThroughCropToTheCutScreen() throws Exception {
    MainActivity activity = start();
    tap(activity, R.string.cut_background);
    pickPhoto(activity);
    Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
    // Runs the crop screen on the request it was given. It must finish with RESULT_OK after
    // writing temp.png, and its result is then passed back to the home screen.
    Activity cropper = Robolectric.buildActivity(e.i.a.CropActivity.class, crop).setup().get();
    assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
    assertTrue(activity.getFileStreamPath("temp.png").length() > 0);
    shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
    // After the crop, the home screen starts the cut screen with from set to -5.
    assertEquals(-5, next(activity, CutActivity.class).getIntExtra("from", 0));
  }

  @Test
  public void bodyEditorOpensOnThePickedPhoto() throws Exception {
    MainActivity activity = start();
    tap(activity, R.string.body_editor);
    pickPhoto(activity);
    assertNotNull(next(activity, SlimBodyActivity.class).getStringExtra("path"));
  }

  @Test
  public void collageCollectionShareAndShopOpenTheirScreens() throws Exception {
    MainActivity activity = start();
    // Inserts the test photo into the media store so the collage gallery has a device image at
    // position 0.
    android.content.ContentValues photo = new android.content.ContentValues();   // a photo on the device
    photo.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
    photo.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
    Uri added = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
    try (java.io.OutputStream out = activity.getContentResolver().openOutputStream(added)) {
      java.nio.file.Files.copy(EditorTestBase.photo().toPath(), out);
    }
    tap(activity, R.string.collage);
    MainGalleryFragment gallery = FragmentFinder.findMainGalleryFragment(activity);
    assertTrue(gallery.isVisible());
    gallery.grid.findViewHolderForAdapterPosition(0).itemView.performClick();   // the device's photo
    String picked = next(activity, FrameEditorActivity.class).getStringExtra("selectedImagePath");
    // Decoding the picked path gives the test photo's 300 px width, showing the editor receives
    // the inserted image.
    assertEquals(300, android.graphics.BitmapFactory.decodeFile(picked).getWidth());
    // Back removes the gallery fragment before the remaining buttons are tapped.
    activity.onBackPressed();
    EditorTestBase.settle();
    assertNull(FragmentFinder.findMainGalleryFragment(activity));

    tap(activity, R.string.collection);
    next(activity, GalleryActivity.class);
    tap(activity, R.string.share);
    // Share opens the photo list with KEY_CHOOSE 3.
    assertEquals(3, next(activity, ListPhotoActivity.class).getIntExtra("KEY_CHOOSE", 0));
    tap(activity, R.string.sticker_shop);
    assertTrue(FragmentFinder.findStickerShopFragment(activity).isVisible());
  }

  @Test
  public void deniedPermissionExplainsAndCancelDoesNothing() throws Exception {
    MainActivity activity = start();
    // With permission denied and a rationale requested, Edit photo shows an explanation instead of
    // the chooser; its negative button must start nothing.
    shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
    tap(activity, R.string.edit_photo);
    android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    EditorTestBase.settle();
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void backClosesTheShopThenTwoBacksExit() throws Exception {
    MainActivity activity = start();
    tap(activity, R.string.sticker_shop);
    // The first back closes the shop fragment; the second only shows the exit toast; the third
    // finishes the activity.
    activity.onBackPressed();
    EditorTestBase.settle();
    assertNull(FragmentFinder.findStickerShopFragment(activity));
    activity.onBackPressed();
    assertEquals(activity.getString(R.string.please_click_back_to_exit), ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void savedPhotoIsSharedAndEditMoreReturnsHomeToPickAnother() throws Exception {
    File saved = EditorTestBase.photo();
    SaveAndShareActivity done = Robolectric.buildActivity(SaveAndShareActivity.class,
        new Intent(app, SaveAndShareActivity.class).putExtra("KEY_CHOOSE", saved.getPath())).setup().get();
    done.findViewById(R.id.btn_share_image).performClick();
    // Sharing goes through a chooser, whose EXTRA_INTENT holds the ACTION_SEND intent carrying the
    // saved file as a stream.
    Intent share = shadowOf(done).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    done.findViewById(R.id.btn_edit_more).performClick();
    // Edit more starts the home screen and finishes the save screen.
    Intent home = next(done, MainActivity.class);
    assertTrue(done.isFinishing());

    // Starting MainActivity with the intent from Edit more must open the photo chooser at once,
    // with no tap.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
    pickPhoto(activity);   // editMore goes straight to picking a photo
    next(activity, FrameEditorActivity.class);
  }

  @Test
  public void photoListSharesUpToItsMaximum() throws Exception {
    String photo = EditorTestBase.photo().getPath();
    // With KEY_MAX_COUNT 1, the list allows one chosen photo at a time.
    ListPhotoActivity list = Robolectric.buildActivity(ListPhotoActivity.class, new Intent(app, ListPhotoActivity.class)
        .putExtra("IMAGE_PATH", photo).putExtra("KEY_CHOOSE", 1).putExtra("KEY_MAX_COUNT", 1)).setup().get();
    list.onPhotoClick("/second.png");   // the maximum is one: the new choice replaces the first
    assertEquals(java.util.List.of("/second.png"), list.chosen);
    // Further taps, including one on the photo already chosen, must leave a state from which
    // sharing still sends.
    list.onPhotoClick("/second.png");
    list.onPhotoClick(photo);
    list.findViewById(R.id.btn_list_photo_share).performClick();
    Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
  }

  @Test
  public void storeButtonOpensTheStorePage() throws Exception {
    MainActivity activity = start();
    tap(activity, R.string.store);
    Intent store = shadowOf(activity).getNextStartedActivity();
    // The store page is built from the app's own package name, so it follows whatever id the app
    // is built with.
    assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
  }
}
