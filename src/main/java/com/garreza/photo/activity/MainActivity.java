/*
 * Home screen that turns button taps, most of them after an interstitial ad closes, into picker,
 * camera, collage, cut and frame-editing flows, and builds a vertical sticker shop list with
 * native ads spliced into it. Results come back through onActivityResult, keyed by request code
 * (409 picker, 509 camera, i_2.REQUEST_CROP, 10). The stored actionType then picks which editor
 * receives the image. Sticker choice state is set before a picker opens and is consumed and
 * cleared by launchFrameEditor. The shop list is built only once AppConfig.launchState is no
 * longer -1, either straight away in initViews or when the registered receiver reports that
 * processing finished.
 */
package com.garreza.photo.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import beautyroom.tattoo.body.R;

import e.i.a.i_2;

import editor.core.app.adapter.StickerAdapter;
import app.ads.AdCloseListener;
import app.ads.AdManager;
import app.ads.NativeAdCallback;
import editor.core.app.base.BaseActivity;
import editor.core.app.base.BaseScreen.SourceType;
import app.store.NativeAdStore;
import app.filter.ui.MainGalleryFragment;
import app.filter.ui.PreviewThumbnailFragment;
import app.filter.ui.StickerShopFragment;
import app.filter.ui.ToolFragment;
import editor.common.app.helper.AnalyticsTracker;
import editor.common.app.helper.DeviceUtils;
import editor.core.app.helper.FragmentFinder;
import editor.core.app.model.StickerImpl;
import editor.core.app.permission.ActivityNavigator;
import editor.common.app.widget.sticker.OnStickerClickListener;
import editor.common.app.widget.sticker.StickerItem;
import app.theme.ThemeResources;
import editor.common.app.util.ActivityHelper;
import editor.core.app.util.ActivityLauncher;
import editor.common.app.util.ActivityUtils;
import editor.common.app.util.AppConfig;
import editor.common.app.util.BitmapUtils;
import editor.shared.common.media.image.loader.ImageLoader;
import editor.photo.base.kit.model.state.image.ImagePicker;
import editor.shared.common.media.receiver.ShareReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.PermissionRequest;

/**
 * Acts as its own sticker click listener: initViews stores this in stickerListener, so non-preview
 * shop item clicks reach onStickerClick.
 */
public class MainActivity extends BaseActivity implements AdCloseListener, OnStickerClickListener {
    /**
     * Set to this in initViews. Used for window setup, native ad loading and showing the preview
     * fragment.
     */
    public FragmentActivity hostActivity;
    public NestedScrollView scrollView;
    public StickerAdapter adapter;
    public RecyclerView shopRecycler;
    /**
     * Shop stickers followed by native ad items inserted at their slots. The plain sticker list is
     * also passed to the adapter separately.
     */
    public List<StickerItem> items;
    public ShareReceiver shareReceiver;
    public ImagePicker photoPicker;
    /**
     * Code of the flow in progress, read by the photo picker callback (1, 2, 3, 4), by
     * onActivityResult (9, -3 and -4 go through cropping) and by openCutActivity.
     */
    public int actionType;
    public String selectedSticker;
    /**
     * -1 means no sticker position chosen. resetSelection and launchFrameEditor restore this
     * value.
     */
    public int selectedStickerPos = -1;
    /**
     * -1 means unset. The edit, sticker and camera entry points set -2 before opening a picker or
     * the camera.
     */
    public int selectedFrameType = -1;
    public OnStickerClickListener stickerListener;
    public List<Integer> pageIndices;
    public File tempFile;
    public Handler handler = new Handler();
    /**
     * Checks for tempFile every 1000 ms by reposting itself. Once the file exists it sets
     * pendingCount to defaultLevel and stops. tempFile has to be assigned before the first run.
     */
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (tempFile.exists()) {
                ThemeResources.pendingCount = ThemeResources.defaultLevel;
                // Drops any pending repost so polling ends here.
                handler.removeCallbacks(pollRunnable);
                Log.e("camera", "image exists");
            } else {
                Log.e("camera", "image =null");
                handler.postDelayed(pollRunnable, 1000);
            }

        }
    };

    /**
     * Number of native ad items actually inserted into items. It is handed to the adapter once
     * every ad request has answered.
     */
    public int nextIndex;

    @Override
    public void onClose() {

    }

    public interface DoneCallback {
        void onDone();
    }

    /**
     * Starts FrameEditorActivity for the picked image with a size cap from BitmapUtils (1500f),
     * and tags the result with request 404. The selection fields are cleared only after
     * startActivityForResult, because the intent already holds their values; this way the next
     * flow starts from the -1 and null defaults.
     */
    public void launchFrameEditor() {
        int calculatedMaxSize = BitmapUtils.getMaxImageSize(this, 1, 1500f);
        Intent frameIntent = new Intent(getApplicationContext(), FrameEditorActivity.class);
        frameIntent.putExtra("selectedImagePath", photoPicker.imagePath);
        frameIntent.putExtra("isSession", false);
        frameIntent.putExtra("MAX_SIZE", calculatedMaxSize);

        // With no native ad cache a default "sticker" value is sent. A real selection just below
        // overwrites the same extra.
        if (NativeAdStore.nativeAdCache == null) frameIntent.putExtra("selectedSticker", "sticker");

        if (selectedSticker != null) {
            frameIntent.putExtra("selectedSticker", selectedSticker);
            frameIntent.putExtra("selectedStickerPos", selectedStickerPos);
        }
        frameIntent.putExtra("selectedFrameType", selectedFrameType);
        // Image cache is cleared before the editor starts loading its own bitmap.
        BitmapUtils.clearImageCache(this);
        startActivityForResult(frameIntent, 404);
        selectedSticker = null;
        selectedStickerPos = -1;
        selectedFrameType = -1;
    }

    /**
     * The maxCount argument is used as the request code of the chooser result, not as a limit. A
     * toast is shown when no app can handle an image GET_CONTENT intent.
     */
    public void pickImage(int maxCount, int actionType) {
        this.actionType = actionType;

        AnalyticsTracker.logEvent(this, "Home-Frame");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {

            startActivityForResult(Intent.createChooser(intent, "Select Picture"), maxCount);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the selected Uri and a file Uri for temp.png in the app's private files directory to
     * i_2, with a colour taken from colorPrimaryDark. The result returns under i_2.REQUEST_CROP
     * and is handled by openCutActivity.
     */
    public final void cropImage(Uri selectedImage) {
        i_2 withOptions = i_2.a(selectedImage, Uri.fromFile(getFileStreamPath("temp.png")));
        i_2.a_2 options = new i_2.a_2();
        options.a(getResources().getColor(R.color.colorPrimaryDark));
        withOptions.a(options);
        withOptions.a(this);
    }

    @Override
    public void onStickerClick(StickerItem item, int position) {
        resetSelection();
        if (item.getType() != 1) {
            selectedSticker = item.getPath();
            selectedFrameType = -2;
            ActivityNavigator.openPicker(this, 409, 3);
        }
    }

    public final void showPreviewFragment(List<StickerItem> items, int position, boolean isCollection) {
        FragmentFinder.showPreview(hostActivity, R.id.fml_preview_thumb_fragment,
                items, position, isCollection);
    }


    @Override
    public void onStickerDownloaded(StickerItem item, int position) {
        StickerShopFragment fragment = FragmentFinder.findStickerShopFragment(this);
        if (fragment != null) {
            if (!item.isDownloaded()) fragment.notifyItemChangedAt(position);
            item.setType(2);
        }
    }

    /**
     * Both permission hooks show the same education dialog.
     */
    public void onPermissionNeeded(PermissionRequest request) {
        showPermissionDialog(request);
    }

    public void onPermissionRationale(PermissionRequest request) {
        showPermissionDialog(request);
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch. The request is therefore
     * resolved only by the positive button, which proceeds, or the negative button, which cancels.
     */
    public final void showPermissionDialog(final PermissionRequest request) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        });
        builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        });
        builder.setTitle(R.string.permission_education_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_education_message);
        builder.show();
    }

    public void startCollage(boolean collageMode, boolean multiSelect, boolean showCamera) {
        ActivityNavigator.openCollage(this, collageMode, multiSelect, showCamera);
    }

    /**
     * Flags are applied before loadGallery so the load sees them. Single-select galleries are
     * forced into DEFAULT_MODE afterwards.
     */
    public void openGalleryFragment(boolean collageMode, boolean multiSelect, boolean showCamera) {
        MainGalleryFragment fragment = FragmentFinder.showMainGalleryFragment(this,
                R.id.fml_main_gallery_fragment_container, true);
        fragment.setCollageMode(collageMode);
        fragment.setMultiSelect(multiSelect);
        fragment.setShowCamera(showCamera);
        fragment.loadGallery();
        if (!multiSelect) {
            fragment.setMode(MainGalleryFragment.DEFAULT_MODE);
        }
    }

    @Override
    public SourceType getLayoutMode() {
        return SourceType.NONE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void initViews() {
        ActivityHelper.applyNavigationBar(this);
        stickerListener = this;
        initPhotoHelper();
        hostActivity = this;
        hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActivityUtils.setupWindow(this);
        ImageView ivShopItems = findViewById(R.id.btn_sticker_shop);
        shopRecycler = findViewById(R.id.rcv_shop_free_list_home);
        scrollView = findViewById(R.id.nestedScrollView);

        if (NativeAdStore.nativeAdCache == null) ivShopItems.setVisibility(View.GONE);
        else ivShopItems.setVisibility(View.VISIBLE);

        if (getIntent() != null) {
            boolean isEditMore = getIntent().getBooleanExtra("editMore", false);
            if (isEditMore) {
                startEditing();
            }
        }

        // wait for the shared config to be processed before building the shop list
        if (AppConfig.launchState == -1) {
            // Listens for the processing broadcast only while launchState is -1. The receiver is
            // kept in shareReceiver so onDestroy can unregister it.
            IntentFilter intentFilter = new IntentFilter("com.frmart.photoframe.PROCESS_RESPONSE");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            shareReceiver = new ShareReceiver();
            shareReceiver.setProcessListener(new ShareReceiver.ProcessListener() {
                @Override
                public void onProcessStarted() {

                }

                @Override
                public void onProcessFinished() {
                    // Update check and shop list wait for the config that the broadcast signals as
                    // processed.
                    checkUpdate();
                    initShopList();
                }
            });
            registerReceiver(shareReceiver, intentFilter);
        } else {
            checkUpdate();
            initShopList();
        }
    }

    /**
     * State 2 shows the forced dialog on every call. State 1 is reset to 0 before the optional
     * dialog is shown, so later calls in the same run show nothing.
     */
    public final void checkUpdate() {
        if (AppConfig.launchState == 2) {
            showUpdateDialog(true);
        } else if (AppConfig.launchState == 1) {
            AppConfig.launchState = 0;
            showUpdateDialog(false);
        }
    }

    public final void initShopList() {
        // Appends the config stickers to items, creating the list if needed, and resets the ad
        // counters before requesting ads.
        List<StickerItem> stickers = AppConfig.shopConfig.getStickers();
        if (items == null) items = new ArrayList<>();
        items.addAll(stickers);
        loadedCount = 0;
        pageCount = 0;
        nextIndex = 0;
        pageIndices = new ArrayList<>();
        // request one native ad for every fifth position, starting at index 2
        for (int index = 2; index < items.size(); index += 5) {
            pageCount++;
            pageIndices.add(index);
            AdManager.loadBannerFromConfig(hostActivity, new NativeAdCallback() {
                @Override
                public void onAdLoaded(Object object) {
                    loadedCount++;
                    if (object != null) {
                        StickerItem item = new StickerImpl(object);
                        item.setType(4);
                        // Callbacks are counted in arrival order: the nth answer uses the nth
                        // recorded slot whichever request it belongs to. A failed request still
                        // consumes a slot, so with the first failing the lone ad goes to slot 7.
                        items.add(pageIndices.get(loadedCount - 1), item);
                        nextIndex++;
                    }

                    // Refreshes only once every request has answered. The adapter is assigned
                    // later in this method, so answers that arrive before that skip the refresh.
                    if (loadedCount >= pageCount) {
                        if (adapter != null) {
                            adapter.setLoadedCount(nextIndex);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onNoAd() {
                    loadedCount++;
                    if (loadedCount >= pageCount) {
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        StickerAdapter.ItemClickListener clickListener = new StickerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(StickerItem item, List<StickerItem> coll, int position) {
                // Type 1 items open the preview fragment over the whole collection at their
                // position. Other items go through stickerListener.
                if (item.getType() == 1) {
                    showPreviewFragment(coll, position, false);
                } else {
                    if (stickerListener != null) {
                        stickerListener.onStickerClick(item, position);
                    }
                }
            }
        };
        LinearLayoutManager manager = new LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false);
        shopRecycler.setLayoutManager(manager);
        // Nested scrolling is off so the list scrolls with the enclosing NestedScrollView instead
        // of on its own.
        ViewCompat.setNestedScrollingEnabled(shopRecycler, false);
        adapter = new StickerAdapter(
                manager,
                scrollView,
                this,
                stickers,
                items, this, clickListener);
        shopRecycler.setAdapter(adapter);
    }

    /**
     * Ad requests answered so far, and ad requests made, in the current initShopList pass.
     */
    public int loadedCount = 0;
    public int pageCount = 0;

    public void initPhotoHelper() {
        // Routes a picked photo by actionType. 2 opens ListPhotoActivity with choose 1 and max 4.
        // 3 opens the frame editor. 1 opens SlimBodyActivity, and 4 opens it with the HairColor
        // flag. Any other value does nothing.
        photoPicker = new ImagePicker(this);
        photoPicker.setCallback(new ImagePicker.PhotoPickerCallback() {
            @Override
            public void onPhotoPicked() {
                if (actionType == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("IMAGE_PATH", photoPicker.imagePath);
                    bundle.putInt("KEY_CHOOSE", 1);
                    bundle.putInt("KEY_MAX_COUNT", 4);
                    ActivityLauncher.startActivityWithBundle(context, ListPhotoActivity.class, bundle);
                } else if (actionType == 3) {
                    launchFrameEditor();
                } else if (actionType == 1) {
                    Intent frameIntent = new Intent(getApplicationContext(), SlimBodyActivity.class);
                    frameIntent.putExtra("path", photoPicker.imagePath);
                    startActivityForResult(frameIntent, 404);
                } else if (actionType == 4) {
                    Intent frameIntent = new Intent(getApplicationContext(), SlimBodyActivity.class);
                    frameIntent.putExtra("path", photoPicker.imagePath);
                    frameIntent.putExtra("HairColor", true);
                    startActivityForResult(frameIntent, 404);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recreates the picker if it is null, because the branches below dereference it.
        if (photoPicker == null) {
            initPhotoHelper();
        }
        // Crop results go to openCutActivity whatever the result code. That method ignores a null
        // intent.
        if (requestCode == i_2.REQUEST_CROP) {
            openCutActivity(data);
        } else if (requestCode == 409) {
            if (resultCode == RESULT_OK) {
                // The cut codes 9, -3 and -4 go through cropping first. Every other code is handed
                // to the photo picker, whose callback then routes it.
                if (actionType == 9 || actionType == -3 || actionType == -4) {
                    Uri selectedImage = data.getData();
                    cropImage(selectedImage);
                } else {
                    photoPicker.handleResult(data, 0);
                }
            }
        } else if (requestCode == 509) {
            // Rebuilds the same file name that openCamera gave the camera app, so the captured
            // image is read from where it was written. The frame editor starts only if the image
            // decodes to a non-null scaled bitmap.
            if (resultCode == RESULT_OK) {
                File file;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    file = BitmapUtils.createTempImageFile("tmppic141218.jpg", MainActivity.this, "", "");
                } else {
                    file = new File(Environment.getExternalStorageDirectory(), "tmppic141218.jpg");
                }

                Uri uri = BitmapUtils.getUriForFile(MainActivity.this, file, true);
                photoPicker.imagePath = uri.getPath();

                if (photoPicker.imagePath != null) {
                    if (ImageLoader.loadScaled(new File(photoPicker.imagePath), BitmapUtils.getMaxImageSize(this, 1, 1500f)) != null) {
                        launchFrameEditor();
                    }
                }
            }
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            ThemeResources.pendingCount = ThemeResources.defaultLevel;
        }
        // The navigation bar is reapplied after every result. After an editor result (404) it is
        // also refreshed while the gallery fragment is visible.
        ActivityHelper.applyNavigationBar(this);
        if (requestCode == 404) {
            Fragment frg = FragmentFinder.findMainGalleryFragment(this);
            if (frg != null && frg.isVisible()) {
                ActivityHelper.refreshNavigationBar(this);
            }
        }
    }

    public final void openCutActivity(Intent result) {
        // Maps actionType to the "from" extra for CutActivity: 9 gives -5, -3 gives -3 and -4
        // gives -4. A null result or any other code starts nothing.
        if (result != null) {
            if (actionType == 9) {
                Intent intent = new Intent(getApplicationContext(), CutActivity.class);
                intent.putExtra("from", -5);
                startActivityForResult(intent, 404);
            } else if (actionType == -3) {
                Intent intent = new Intent(getApplicationContext(), CutActivity.class);
                intent.putExtra("from", -3);
                startActivityForResult(intent, 404);
            } else if (actionType == -4) {
                Intent intent = new Intent(getApplicationContext(), CutActivity.class);
                intent.putExtra("from", -4);
                startActivityForResult(intent, 404);
            }
        }
    }

    @Override
    public void onBackPressed() {
        MainGalleryFragment galleryFragment = FragmentFinder.findMainGalleryFragment(this);
        StickerShopFragment shopFragment = FragmentFinder.findStickerShopFragment(this);
        ToolFragment toolFragment = FragmentFinder.findToolFragment(this);
        PreviewThumbnailFragment previewFragment = FragmentFinder.findPreviewThumbnailFragment(this);
        if (galleryFragment != null && galleryFragment.isVisible()) {
            galleryFragment.navigateBack();
        } else if (shopFragment != null && shopFragment.isVisible()) {
            shopFragment.onBackPressed();
        } else if (toolFragment != null && toolFragment.isVisible()) {
            toolFragment.onBackPressed();
        } else if (previewFragment != null && previewFragment.isVisible()) {
            previewFragment.closePreview();
        } else {
            if (exitPending) {
                super.onBackPressed();
            } else {
                exitPending = true;
                ActivityLauncher.showToast(context, R.string.please_click_back_to_exit);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * True only during the 2000 ms window after the first back press.
     */
    public boolean exitPending = false;

    public void onCamera(View view) {
        // Frame type -2 is set, and the camera opens with 509 so onActivityResult's camera branch
        // handles the capture.
        AdManager.showInterstitial(this, new AdCloseListener() {
            @Override
            public void onClose() {
                selectedFrameType = -2;
                openCamera(509);
            }
        });
    }

    public void onCart(View view) {
        openStore();
    }

    public void onClickCollection(View view) {
        AdManager.showInterstitial(this, new AdCloseListener() {
            @Override
            public void onClose() {
                ActivityNavigator.openCollection(MainActivity.this);
            }
        });
    }

    public void onCollage(View view) {
        AdManager.showInterstitial(this, new AdCloseListener() {
            @Override
            public void onClose() {
                startCollage(false, false, false);
            }
        });
    }

    public void onCutEdit(View view) {
        // The cut entry points open the picker with request 409 and codes -3, 9 or -4. These are
        // the same values onActivityResult sends into cropping.
        ActivityNavigator.openPicker(this, 409, -3);
    }

    public void onCut(View view) {
        ActivityNavigator.openPicker(this, 409, 9);
    }

    public void onCutPhoto(View view) {
        ActivityNavigator.openPicker(this, 409, -4);
    }

    @Override
    public void onDestroy() {
        // The receiver exists only if launchState was -1 during initViews, hence the null check.
        if (shareReceiver != null) unregisterReceiver(shareReceiver);
        super.onDestroy();
    }

    public void onFrame(View view) {
        AdManager.showInterstitial(this, new AdCloseListener() {
            @Override
            public void onClose() {
                openPhotoPicker();
            }
        });
    }

    public void onPhoto(View view) {
        AdManager.showInterstitial(this, new AdCloseListener() {
            @Override
            public void onClose() {
                startEditing();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission outcomes are forwarded to ActivityNavigator so it can continue or drop the
        // pending navigation.
        ActivityNavigator.onPermissionResult(this, requestCode, grantResults);
    }

    public void onShare(View view) {
        AdManager.showInterstitial(this, new AdCloseListener() {
            @Override
            public void onClose() {
                ActivityNavigator.openShare(MainActivity.this);
            }
        });
    }

    public void onStickerShop(View view) {
        openStickerShop();
    }

    @Override
    public void onDataLoaded() {

    }

    public void startEditing() {
        // Same picker call as a sticker click (409, code 3, frame type -2), but with no sticker
        // path, and it logs an analytics event.
        resetSelection();
        selectedFrameType = -2;
        ActivityNavigator.openPicker(this, 409, 3);
        AnalyticsTracker.logEvent(this, "Home-Edit");
    }

    public void openCamera(int requestCode) {
        try {
            AnalyticsTracker.logEvent(this, "Home-Camera");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file;
            // On Android N and later the output file comes from the temp-file helper and the
            // camera app is granted read access to the Uri. Older versions write to the external
            // storage root. Either way the name matches the one read back under request 509.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                file = BitmapUtils.createTempImageFile("tmppic141218.jpg", this, "", "");
            } else {
                file = new File(Environment.getExternalStorageDirectory(), "tmppic141218.jpg");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, BitmapUtils.getUriForFile(this, file, false));
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_camera), Toast.LENGTH_LONG).show();
        }
    }

    public void openGallery() {
        ActivityLauncher.startActivity(context, GalleryActivity.class);
    }

    public final void openPhotoPicker() {
        // Runs the storage permission check before opening the picker with code 1.
        DeviceUtils.checkStoragePermission(this);
        ActivityNavigator.openPicker(this, 409, 1);
    }

    public final void openStickerShop() {
        // Opens the shop only when the config and its sticker list exist; otherwise it asks the
        // user to wait.
        if (AppConfig.shopConfig != null && AppConfig.shopConfig.getStickers() != null) {
            AdManager.showInterstitial(this, new AdCloseListener() {
                @Override
                public void onClose() {
                    FragmentFinder.addStickerShopFragment(MainActivity.this, R.id.fml_main_sticker_shop_fragment, new StickerShopFragment.ShopListener() {
                        @Override
                        public void onBack() {
                            StickerShopFragment stickerShopFragment = FragmentFinder.findStickerShopFragment(MainActivity.this);
                            if (stickerShopFragment != null) {
                                // commitAllowingStateLoss lets the removal go through even if the
                                // activity state was already saved, where a plain commit would
                                // throw.
                                getSupportFragmentManager().beginTransaction().remove(stickerShopFragment).commitAllowingStateLoss();
                            }
                        }
                    });


                }
            });
        } else
            Toast.makeText(this, getString(R.string.wait_for_data), Toast.LENGTH_SHORT).show();
    }


    public void openStore() {
        try {
            // Tries the store app's market scheme first. If no app handles it, it falls back to
            // the web store page, and shows a toast if that fails too.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (Exception e) {
                Toast.makeText(this, "Can't open browser to go to store", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Restores the no-selection defaults: null sticker and -1 for position and frame type.
     */
    public final void resetSelection() {
        selectedSticker = null;
        selectedStickerPos = -1;
        selectedFrameType = -1;
    }

    public void openMultiPhotoPicker() {
        // Starts ListPhotoActivity with choose mode 3 and a maximum of one photo.
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_CHOOSE", 3);
        bundle.putInt("KEY_MAX_COUNT", 1);
        ActivityLauncher.startActivityWithBundle(context, ListPhotoActivity.class, bundle);
    }

    /**
     * Neither variant can be dismissed by back. The forced variant has no negative button, and
     * after opening the store it finishes this activity. The optional one adds a button that only
     * closes the dialog.
     */
    public final void showUpdateDialog(boolean forced) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // set title
        builder.setTitle(getString(R.string.update_app_title));
        // set dialog message
        builder
                .setMessage(getString(R.string.update_app_message))
                .setCancelable(false);

        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openStore();
                dialog.cancel();
                if (forced) finish();
            }
        });
        if (!forced)
            builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //do nothing
                }
            });
        // show alert
        builder.show();
    }
}
