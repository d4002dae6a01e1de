/*
 * Runs a full-screen photo editor. The photo loaded in onCreate is drawn by the inner
 * EditorCanvasView, optionally clipped by a frame mask and covered by frame artwork, and stickers,
 * text and a watermark sit above it in sibling containers. Tool buttons go through myClickHandler,
 * which switches the bottom ViewFlipper with showToolPage or opens an effect fragment (crop, blur,
 * motion, glitch, PIP, full adjust); each fragment hands its finished bitmap back through a
 * callback, usually into setBaseBitmap. The activity fields baseBitmap, previewBitmap,
 * frameBitmap, maskBitmap and the matrices are state shared by the canvas view, the fragments and
 * both tasks. Sticker mode ends in SaveTempTask, which flattens the canvas into temp.png and
 * reloads it as the photo, while saving and sharing run SaveAndShareTask around exportToFile.
 */
package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.airbnb.lottie.LottieAnimationView;
import com.garreza.photo.widgets.canvas.WaterMarkView;
import com.garreza.photo.widgets.textsticker.DecorateView;
import com.garreza.photo.widgets.textview.TextViewMainFont;
import com.google.android.gms.ads.AdSize;

import beautyroom.tattoo.body.R;

import editor.common.app.adapter.HairColorAdapter;
import editor.common.app.adapter.PatternAdapter;
import editor.common.app.adapter.WatermarkAdapter;
import app.ads.AdCloseListener;
import app.ads.AdManager;
import app.ads.AdUnitConfig;
import app.filter.ui.BlurEffectFragment;
import app.filter.ui.BlurFragment;
import app.filter.ui.CropFragment;
import app.filter.ui.FilterFragment;
import app.filter.ui.FullEffectFragment;
import app.filter.ui.GlitchFragment;
import app.filter.ui.MotionFragment;
import app.filter.ui.PipFragment;
import app.filter.ui.StickerFrameFragment;
import editor.common.app.helper.AnalyticsTracker;
import editor.common.app.helper.ConfirmDialog;
import editor.common.app.helper.DeviceUtils;
import editor.common.app.helper.WatermarkLoader;
import editor.common.app.permission.PermissionHelper;
import app.store.NativeAdStore;
import editor.common.app.util.ActivityHelper;
import editor.common.app.util.ActivityUtils;
import editor.common.app.util.AppConfig;
import editor.common.app.util.BitmapUtils;
import editor.common.app.widget.gesture.RotationDetector;
import editor.common.app.widget.sticker.EraserSettingsDialog;
import editor.common.app.widget.sticker.OnStickerClickListener;
import editor.common.app.widget.sticker.SkewStickerView;
import editor.common.app.widget.sticker.StickerData;
import editor.common.app.widget.sticker.StickerEraserView;
import editor.common.app.widget.sticker.StickerItem;
import editor.common.app.widget.sticker.StickerSelectionHelper;
import editor.common.app.widget.sticker.StickerView;
import editor.common.app.widget.text.TextData;
import editor.common.app.widget.text.TextEditHelper;
import editor.common.app.widget.text.TextSticker;
import editor.filter.blur.engine.BlurProcessor;
import editor.filter.blur.engine.param.BlurStrengthParam;
import editor.photo.base.kit.model.decorate.DecorateData;
import editor.photo.base.kit.model.decorate.DecorateMatrix;
import editor.photo.base.kit.model.state.EditState;
import editor.photo.base.kit.model.state.image.BitmapLoader;
import editor.photo.base.kit.model.state.image.ImagePicker;
import editor.photo.base.kit.task.AsyncTaskBase;

import h.a.a.a.a.q;

import permissions.dispatcher.PermissionRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sticker pickers call back into this class through onStickerClick. myClickHandler and
 * onEditStickerBtnClick are public void methods that take a single View, the shape the platform
 * requires for click handlers named in layout XML.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends FragmentActivity implements OnStickerClickListener {

    static {
        // Runs once, when the class is initialised; if the native library cannot be found, class
        // loading fails with UnsatisfiedLinkError before any activity code runs.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Indexed by the tool index given to selectToolButton and kept parallel to selectedToolIcons.
     * The array has eight entries, so only tool indices 0 to 7 can be highlighted or
     * un-highlighted, although selectToolButton builds eleven buttons.
     */
    public static final int[] unselectedToolIcons = new int[]{
            R.drawable.ic_add_frame,
            R.drawable.ic_add_frame,
            R.drawable.magic_wand,
            R.drawable.like,
            R.drawable.transparency_white,
            R.drawable.blur_white,
            R.drawable.watermark,
            R.drawable.eraser_nomal,
    };
    /**
     * Highlighted icons. Entry i replaces unselectedToolIcons[i] on button i while tool i is
     * current.
     */
    public static final int[] selectedToolIcons = new int[]{
            R.drawable.ic_add_frame_sel,
            R.drawable.ic_add_frame_sel,
            R.drawable.magic_wand_blue,
            R.drawable.like_blue,
            R.drawable.transparency,
            R.drawable.blur_blue,
            R.drawable.watermark_blue,
            R.drawable.eraser_selected,
    };

    public Animation slideUpOutAnim;
    /**
     * Created in initHairColorList along with asyncProcessor; a one-off background thread passes
     * baseBitmap to it.
     */
    public h.a.a.a.a.a_2 filterProcessor;
    public StickerSelectionHelper stickerHelper;
    /**
     * Read from the "fromFrame" extra in onCreate. 0 keeps the loaded photo, -3 replaces it with
     * the first cut pattern image, and any other value replaces it with the file named by the
     * "background" extra; resetPatternSelection acts only on -2.
     */
    public int fromFrameType;
    /**
     * Filled lazily on the first selectToolButton call and indexed by tool index.
     */
    public Button[] bottomToolButtons;
    /**
     * Subfolder names under the "cut" asset folder. applyPatternItem maps list position p (p ≥ 1)
     * to cutAssetNames[p - 1], because position 0 holds the placeholder item that setupPatternList
     * inserts.
     */
    public String[] cutAssetNames;
    public FrameLayout stickerContainer;
    public ImageView backFrameButton;
    public FrameLayout watermarkContainer;
    /**
     * One thumbnail item per cut folder, rebuilt by loadCutPatternsFromAssets; onCreate reads
     * entry 0 when fromFrameType is -3.
     */
    public ArrayList<StickerItem> cutPatterns;
    public TextEditHelper textEditHelper;
    /**
     * Most recently created sticker. applyTransform rotates and flips only this sticker, and
     * SaveTempTask clears it once the stickers have been flattened into the photo.
     */
    public StickerView currentSticker;
    /**
     * 140 dp in pixels, set in onCreate and subtracted from screenHeight to give the canvas view's
     * maxHeight. At density 3 this is 420 px.
     */
    public float reservedHeightPx;
    public ViewFlipper toolFlipper;
    public SkewStickerView skewSticker;
    public StickerFrameFragment shopFragment;
    public View addTextWatermarkView;
    public FullEffectFragment fullFragment;
    public View watermarkView;
    public FilterFragment frameOverlayFragment;
    public HorizontalScrollView footerScroll;
    public List<StickerItem> watermarkItems;
    public WaterMarkView waterMarkView;
    public h.a.a.a.a.a_2 asyncProcessor;
    /**
     * Cancelled in onStop whenever it is set.
     */
    public AsyncTaskBase runningTask;
    /**
     * View id of the button whose tool page is open, or -1 when none is. A second press on the
     * same button makes myClickHandler collapse the page.
     */
    public int currentToolId;
    public GlitchFragment glitchFragment;
    public BlurEffectFragment effectFragment;
    public CropFragment cropFragment;
    public PipFragment pipFragment;
    public MotionFragment motionFragment;
    /**
     * Ad banner height in pixels. resetTransform and the export code use it to move the image's
     * vertical centre and to shrink visibleHeight.
     */
    public float adBannerHeight;
    /**
     * Measured once by a global layout listener in onCreate. While it is still 0, resetTransform
     * uses the header height dimension in its place.
     */
    public int footerHeight;
    public BlurFragment blurFragment;
    /**
     * Decoded on the first sticker click and passed to each StickerView created afterwards.
     */
    public Bitmap deleteIconBitmap;
    public Bitmap zoomIconBitmap;
    /**
     * Passed to the full-adjust fragment; EditorCanvasView.setEditState replaces it with a copy of
     * the state that fragment returns.
     */
    public EditState editState;
    public LinearLayout transparentPhoto;
    public TextView transparentFrameText;
    public PatternAdapter patternAdapter;
    public RecyclerView patternList;
    /**
     * onCreate sets it to -2 when the launch extras select frame type 0. onStickerClick does not
     * auto-select asset stickers while it is -1 or -2.
     */
    public int fromFrameRes;
    public FrameLayout stickerEditLayer;
    public FrameLayout eraserStickerLayer;
    // Black bitmap the size of the frame; the photo is drawn into it with SRC_IN
    public Bitmap maskBitmap;
    public LinearLayout stickerOptionsLayout;
    /**
     * Frame artwork drawn over the photo, or null when no frame is chosen. setFrameBitmaps
     * recycles the previous artwork before replacing it, so no other holder may keep drawing the
     * old one.
     */
    public Bitmap frameBitmap;
    public LinearLayout skewLayout;
    /**
     * The photo being edited. Effect results, crops, pattern images and the flattened sticker
     * image replace it, and the canvas view's size, guides and matrices follow it.
     */
    public Bitmap baseBitmap;
    public LinearLayout eraserOptionsLayout;
    public LinearLayout transparentOptionsLayout;
    public LinearLayout hairColorLayout;
    /**
     * Filtered or adjusted copy of the photo. When it is present and not recycled, it is drawn and
     * handed to tools in place of baseBitmap.
     */
    public Bitmap previewBitmap;
    public HairColorAdapter hairColorAdapter;
    public SeekBar stickerOpacityBar;
    public StickerEraserView stickerEraser;
    public RelativeLayout pipMainLayout;
    /**
     * Sticker whose option panels are open. The edit-mode listener sets it on selection and clears
     * it when a sticker is removed; most option handlers dereference it without a null check.
     */
    public StickerView selectedSticker;
    /**
     * Maps photo pixels to screen pixels. resetTransform rebuilds it, and rotate, flip, drag and
     * pinch then modify it in place.
     */
    public Matrix baseMatrix;
    public RelativeLayout motionBlurLayout;
    /**
     * Maps frame artwork pixels to screen pixels. resetTransform replaces it with a new Matrix on
     * each call.
     */
    public Matrix frameMatrix;
    public LinearLayout blurOptionsLayout;
    public Matrix maskMatrix;
    public RelativeLayout focalZoomLayout;
    public SeekBar motionDistanceBar;
    public SeekBar motionAngleBar;
    public SeekBar stickerBlurBar;
    /**
     * The drawing surface. onCreate creates it only after the screen size, banner height and photo
     * are known.
     */
    public EditorCanvasView editorView;
    public SeekBar focalZoomHorizontalBar;
    public Animation slideInFromTopAnim;
    public SeekBar focalZoomVerticalBar;
    public Animation slideOutToTopAnim;
    public ImagePicker imagePicker;
    public Animation slideInFromBottomAnim;
    public Bitmap effectBitmap;
    /**
     * onCreate overwrites it from the "MAX_SIZE" extra; Bundle.getInt gives 0 when that extra is
     * missing.
     */
    public int maxImageSize = 600;
    /**
     * Action codes passed to SaveAndShareTask. The task's onPostExecute branches on them, and
     * handleSaveAction logs only 3 and 4.
     */
    public int ACTION_SAVE_QUIT = 4;
    public int ACTION_SHARE = 5;
    public int ACTION_SAVE_NORMAL = 3;
    public FragmentActivity activity = this;
    public Context appContext = this;
    public int previewMode = 2; // 0 or 2: draw previewBitmap when available, otherwise baseBitmap
    /**
     * Reused by getCombinedMatrix. Callers receive this same instance, so its contents change on
     * the next call.
     */
    public Matrix combinedMatrix = new Matrix();
    public Matrix extraMatrix = new Matrix();
    public int screenHeight = 0;
    public int screenWidth = 0;
    /**
     * -1 means no frame. Drawing, touch handling, export and resetTransform all branch on this
     * value.
     */
    public int selectedFrameIndex = -1;
    public int TEXT_FRAGMENT_CONTAINER = R.id.pip_text_view_fragment_container;
    /**
     * Index of the highlighted tool button, or -1 for none.
     */
    public int selectedToolIndex = -1;
    public PatternAdapter overlayAdapter = null;
    /**
     * Frame index saved when sticker mode starts. After flattening, SaveTempTask reapplies the
     * frame from overlayAdapter when this is 0 or more.
     */
    public int savedFrameIndex = -1;
    /**
     * The background thread in initHairColorList clears it after handing baseBitmap over, so later
     * calls skip that thread.
     */
    public boolean initialPreview = true;
    /**
     * True while the pattern list shows one thumbnail per cut folder, and false while it shows the
     * images inside one folder.
     */
    public boolean firstOpen = true;
    /**
     * Mode that the next eraser-mode press passes to the eraser before the flag flips.
     */
    public boolean isRestoreMode = true;
    /**
     * Bitmap captured from each StickerView when it is created; startSkewSticker uses it as the
     * skew source.
     */
    public Map<StickerView, Bitmap> stickerBitmapCache = new HashMap<>();
    /**
     * True between the sticker button and the save, cancel or back press that flattens the
     * stickers.
     */
    public boolean isStickerEditMode = false;

    /**
     * Removes the crop fragment in both outcomes. On crop it also replaces the photo and rebuilds
     * the watermark view, because that view is built from the canvas offsets and scale that
     * cropImage resets.
     */
    public CropFragment.CropListener cropListener = new CropFragment.CropListener() {
        @Override
        public void onCancel() {
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }

        @Override
        public void onCrop(int left, int top, int right, int bottom) {
            editorView.cropImage(left, top, right, bottom);
            // Drops the fragment's reference to the bitmap it was cropping before the fragment is
            // removed.
            cropFragment.setBitmap(null);
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
            setupWaterMarkView();
        }
    };

    /**
     * Shared by the sticker bars and the PIP bars. Opacity, sticker blur and foreground alpha
     * update while dragging; background alpha, motion blur and focal zoom are applied only when
     * the thumb is released.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == R.id.seekbar_sticker_opacity) {
                if (selectedSticker != null) {
                    selectedSticker.setBitmapAlpha(progress);
                }
            } else if (seekBar.getId() == R.id.seekbar_sticker_blur) {
                if (selectedSticker != null) {
                    // Converts bar progress to a blur radius; onEditStickerBtnClick uses the
                    // inverse conversion to set the bar from the sticker.
                    int radius = (int) BitmapUtils.progressToRadius(progress);
                    selectedSticker.setBlurSticker(radius);
                }
            } else if (seekBar.getId() == R.id.skb_pip_foreground) {
                // foregroundPaint draws both the unframed photo and the frame artwork, so both
                // fade. Any alpha below 255 also makes export write PNG rather than JPEG.
                editorView.foregroundPaint.setAlpha(progress);
                editorView.postInvalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.skb_pip_background:
                    // blendPaint draws the mask layer, so lowering its alpha fades the framed
                    // photo, which is drawn through SRC_IN onto that layer.
                    editorView.blendPaint.setAlpha(seekBar.getProgress());
                    editorView.postInvalidate();
                    break;
                case R.id.skb_pip_foreground:
                    break;
                case R.id.pip_blur_seek_bar:
                    break;
                case R.id.seekbar_sticker_motion_blur_distance:
                case R.id.seekbar_sticker_motion_blur_angle:
                    if (selectedSticker != null) {
                        float distance = motionDistanceBar.getProgress();
                        // The angle bar runs 0 to 100; multiplying by 3.6 gives degrees, so
                        // progress 25 becomes 90°. Both bars share this handler, so moving either
                        // one applies the two current values together.
                        float angle = motionAngleBar.getProgress() * 3.6f;
                        selectedSticker.setMotionBlur(distance, angle);
                    }
                    break;
                case R.id.seekbar_sticker_focal_zoom_vertical:
                case R.id.seekbar_sticker_focal_zoom_horizontal:
                    if (selectedSticker != null) {
                        // Both focal-zoom bars send the current horizontal and vertical values
                        // together, whichever bar was released.
                        selectedSticker.setFocalZoom(focalZoomHorizontalBar.getProgress(), focalZoomVerticalBar.getProgress());
                    }
                    break;
            }
        }
    };

    /**
     * Shared by every StickerView this activity creates; onStickerCreated passes it again to the
     * stickers it spawns.
     */
    public StickerView.StickerEditModeListener stickerEditListener = new StickerView.StickerEditModeListener() {
        @Override
        public void onStickerCreated(Bitmap stickerBitmap, Matrix matrix) {
            // Builds a new sticker from a bitmap supplied by an existing sticker, with the same
            // delete and zoom icons and an empty id.
            currentSticker = new StickerView(FrameEditorActivity.this, stickerBitmap, null, deleteIconBitmap, zoomIconBitmap, "", "");
            currentSticker.setTextAndStickerSelectedListener(StickerSelectionHelper.listenerFor(stickerContainer));
            currentSticker.setStickerViewEditModeListener(stickerEditListener);
            currentSticker.initialize();
            // Changes the caller's matrix in place: the new sticker is placed 100 px to the right
            // of the given transform.
            matrix.postTranslate(100, 0);
            currentSticker.setStickerMatrix(matrix);
            setSelectedSticker(currentSticker);
            stickerContainer.addView(currentSticker);
            stickerBitmapCache.put(currentSticker, currentSticker.getSavedStickerBitmap());
        }

        @Override
        public void onStickerRemoved(StickerView stickerView) {
            selectedSticker = null;
            stickerEditLayer.setVisibility(View.GONE);
            stickerOptionsLayout.setVisibility(View.GONE);

            // Only whether any StickerView remains matters, so the loop stops at the first one.
            // With none left, sticker mode ends and finishEditing flattens the photo.
            int totalSticker = 0;
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                if (stickerContainer.getChildAt(i) instanceof StickerView) {
                    totalSticker = 1;
                    break;
                }
            }

            if (totalSticker == 0) {
                isStickerEditMode = false;
                finishEditing();
            }
        }

        @Override
        public void onStickerSelected(StickerView stickerView) {
            // Collapses the tool pages (page 8) and opens the sticker option panel, hiding every
            // sub-panel so only the main options show.
            showToolPage(8);
            currentToolId = -1;
            selectedSticker = stickerView;
            stickerEditLayer.setVisibility(View.VISIBLE);
            stickerOptionsLayout.setVisibility(View.VISIBLE);
            eraserOptionsLayout.setVisibility(View.GONE);
            transparentOptionsLayout.setVisibility(View.GONE);
            hairColorLayout.setVisibility(View.GONE);
            // Raises the edit layer above the canvas and containers so its panels receive touches.
            stickerEditLayer.bringToFront();
            motionBlurLayout.setVisibility(View.GONE);
            blurOptionsLayout.setVisibility(View.GONE);
            focalZoomLayout.setVisibility(View.GONE);
            // Points the hair-colour list at this sticker's stored colour index, so reopening the
            // panel shows the sticker's colour.
            syncHairColorIndex();
        }
    };

    /**
     * Removes the motion fragment in both outcomes; on apply, its result becomes the photo and the
     * watermark view is rebuilt for the reset transform.
     */
    public MotionFragment.EffectCallback motionListener = new MotionFragment.EffectCallback() {
        @Override
        public void onCancel() {
            getSupportFragmentManager().beginTransaction().remove(motionFragment).commit();
        }

        @Override
        public void onApply(Bitmap resultBitmap) {
            editorView.setBaseBitmap(resultBitmap);
            // Drops the fragment's reference to its source before removal.
            motionFragment.setSourceBitmap(null);
            getSupportFragmentManager().beginTransaction().remove(motionFragment).commit();
            setupWaterMarkView();
        }
    };

    /**
     * Same flow as motionListener, for the blur-effect fragment; on apply it does not clear the
     * fragment's source.
     */
    public MotionFragment.EffectCallback effectListener = new MotionFragment.EffectCallback() {
        @Override
        public void onCancel() {
            getSupportFragmentManager().beginTransaction().remove(effectFragment).commit();
        }

        @Override
        public void onApply(Bitmap resultBitmap) {
            editorView.setBaseBitmap(resultBitmap);
            getSupportFragmentManager().beginTransaction().remove(effectFragment).commit();
            setupWaterMarkView();
        }
    };

    /**
     * Receives results from every blurFragment mode: blur, colour splash and sticker eraser.
     */
    public BlurFragment.BlurCallback blurListener = new BlurFragment.BlurCallback() {
        @Override
        public void onCancel() {
            getSupportFragmentManager().beginTransaction().remove(blurFragment).commit();
        }

        @Override
        public void onApply(Bitmap resultBitmap) {
            // The sticker eraser's result replaces the bitmap of the sticker it was opened for, in
            // or out of sticker mode; the other modes' results replace the photo.
            if (blurFragment.stickerSource != null) {
                blurFragment.stickerSource.setBitmapSticker(resultBitmap);
            } else {
                editorView.setBaseBitmap(resultBitmap);
            }
            // Clears the fragment's background reference. The blur-effect fragment, if one exists,
            // is removed too, so applying closes both.
            blurFragment.setBackground(null);
            getSupportFragmentManager().beginTransaction().remove(blurFragment).commit();
            if (effectFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(effectFragment).commit();
            }
        }
    };

    /**
     * Opaque black bitmap with the frame's size, used as the frame mask. With SRC_IN, the photo
     * then survives across the mask's whole rectangle before the artwork is drawn over it.
     */
    public Bitmap createBlankBitmap(Bitmap targPic) {
        Bitmap darkBits = Bitmap.createBitmap(targPic.getWidth(), targPic.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(darkBits).drawColor(Color.BLACK);
        return darkBits;
    }

    /**
     * Index 0 is the "no colour" entry and returns the input unchanged. Any other index reads
     * AppConfig.filterColors[index - 1], so list position 3 uses the third colour.
     */
    public Bitmap applyColorFilter(Bitmap targPic, int colorIndex) {
        if (colorIndex == 0) {
            return targPic;
        }

        int filter = AppConfig.filterColors[colorIndex - 1];

        asyncProcessor.b(targPic);
        // effectBitmap is created at the sticker's size and handed to the filter object; only
        // afterwards is it filled with the colour through canvasAlpha, which draws into that same
        // bitmap.
        effectBitmap = Bitmap.createBitmap(targPic.getWidth(), targPic.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasAlpha = new Canvas(effectBitmap);

        q gpuFilterAlpha = new h.a.a.a.a.f_2();
        gpuFilterAlpha.a(effectBitmap);

        asyncProcessor.a(gpuFilterAlpha);

        canvasAlpha.drawColor(filter);

        // A mutable copy of the processor's output is taken; the blur then runs on a further copy
        // at strength 50, and its result is returned.
        Bitmap resultBitmap = asyncProcessor.b().copy(Bitmap.Config.ARGB_8888, true);
        BlurProcessor blurProcessor = new BlurProcessor();
        blurProcessor.addParam(new BlurStrengthParam(50));
        return blurProcessor.process(resultBitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * Returns null when the asset cannot be opened or decoded; try-with-resources closes the
     * stream in both cases.
     */
    public final Bitmap loadBitmapFromAsset(String assetPath) {
        AssetManager assetManager = appContext.getAssets();
        Bitmap bitmap = null;
        try (InputStream in = assetManager.open(assetPath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Reuses the fragment found under the "crop_fragment" tag, otherwise creates and adds one.
     * Either way the listener and source are refreshed, with the source being previewBitmap when
     * it is usable and baseBitmap otherwise.
     */
    public void openCropFragment() {
        // Raises the container above the canvas and sticker layers so the fragment is visible and
        // receives touches.
        findViewById(R.id.crop_fragment_container).bringToFront();

        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");

        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setCropListener(cropListener);
            if (previewBitmap != null && !previewBitmap.isRecycled() && (previewMode == 0 || previewMode == 2)) {
                cropFragment.setBitmap(previewBitmap);
            } else {
                cropFragment.setBitmap(baseBitmap);
            }
            cropFragment.setArguments(getIntent().getExtras());
            // commitAllowingStateLoss lets this run after the activity's state has been saved, at
            // the cost of the transaction possibly being lost on restore.
            getSupportFragmentManager().beginTransaction().add(R.id.crop_fragment_container, cropFragment,
                    "crop_fragment").commitAllowingStateLoss();
        } else {
            cropFragment.setCropListener(cropListener);
            if (previewBitmap != null && !previewBitmap.isRecycled() && (previewMode == 0 || previewMode == 2)) {
                cropFragment.setBitmap(previewBitmap);
            } else {
                cropFragment.setBitmap(baseBitmap);
            }
        }
    }

    /**
     * Index 0, or a resource that fails to decode, means no frame. Otherwise the artwork and a
     * black mask of its size are installed. For example, index 3 with a valid drawable sets
     * selectedFrameIndex to 3 and shows the transparent-photo row.
     */
    public final void applyFrameResource(int index, int drawableResId) {
        if (overlayAdapter != null) {
            // Moves the adapter's selection first, so the list reflects the choice even when
            // decoding fails.
            overlayAdapter.setSelectedIndex(index);
        }

        Bitmap frame = BitmapFactory.decodeResource(getResources(), drawableResId);
        if (frame != null && index != 0) {
            setFrameBitmaps(index, frame, createBlankBitmap(frame));
            setTransparentMode(false);
            // The watermark view is built over the frame bitmap here, and over the photo in the
            // no-frame branch.
            setupWaterMark(frame);
        } else {
            setFrameBitmaps(index, null, null);
            setTransparentMode(true);
            setupWaterMarkView();
        }
    }

    /**
     * Installs the two bitmaps only when both are non-null. Otherwise it returns to the no-frame
     * state (index -1) by dropping the references without recycling. Negative indices become 0, so
     * a frame passed with index -1 still counts as selected.
     */
    public final void setFrameBitmaps(int frameIndex, Bitmap frame, Bitmap mask) {
        if (frameIndex < 0) {
            frameIndex = 0;
        }
        if (frame != null && mask != null) {
            // Set before resetTransform runs, because resetTransform branches on it to lay out the
            // photo inside the frame.
            selectedFrameIndex = frameIndex;
            if (frameBitmap != null) {
                frameBitmap.recycle();
            }
            frameBitmap = frame;
            if (maskBitmap != null) {
                maskBitmap.recycle();
            }
            maskBitmap = mask;
            if (editorView != null) {
                // The bitmap that sets the layout changes between photo and frame, so every matrix
                // is rebuilt before the redraw.
                editorView.resetTransform();
                editorView.invalidate();
            }
            BitmapUtils.onFrameApplied(appContext);
            return;
        }

        // No-frame state. resetTransform then fits the photo on its own, and touch panning is
        // switched off.
        frameBitmap = null;
        maskBitmap = null;
        selectedFrameIndex = -1;
        if (editorView != null) {
            editorView.resetTransform();
            editorView.invalidate();
        }
    }

    /**
     * For each decoration with a stored matrix, rebuilds the matrix as the decoration's base
     * matrix followed by combinedMatrix, so decorations track the photo transform. The argument
     * only gates the work. The concatenation reads the combinedMatrix field, which is the instance
     * getCombinedMatrix returns. Each child is cast to DecorateView.
     */
    public void updateStickerMatrices(Matrix matrix) {
        if (matrix != null && stickerContainer != null && stickerContainer.getChildCount() > 0) {
            for (int i = 0, count = stickerContainer.getChildCount(); i < count; i++) {
                DecorateView dv = (DecorateView) stickerContainer.getChildAt(i);
                DecorateData data = dv.getData();
                DecorateMatrix dataMatrix = data.getMatrix();
                if (dataMatrix != null) {
                    dv.setMatrix(dataMatrix);
                    DecorateMatrix mx = new DecorateMatrix(data.getBaseMatrix());
                    mx.postConcat(combinedMatrix);
                    dv.setMatrix(mx);
                    dv.postInvalidate();
                }
            }
        }
    }

    /**
     * Type 0 loads a drawable resource, type 2 an asset path, and any other type uses the item's
     * own bitmap. A failed load shows a toast and leaves currentSticker as it was, so the cache
     * put at the end then stores the earlier sticker again.
     */
    @Override
    public void onStickerClick(StickerItem sticker, int position) {
        if (deleteIconBitmap == null) {
            deleteIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
        }

        if (zoomIconBitmap == null) {
            zoomIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);
        }
        // Icons are decoded once above and shared, so each new sticker does not decode them again.
        if (sticker.getType() == 0) {
            Bitmap stickerBitmap = BitmapLoader.loadFromResource(this, sticker.resId, -1);
            if (stickerBitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else {
                currentSticker = new StickerView(this, stickerBitmap, null, deleteIconBitmap, zoomIconBitmap, sticker.itemId, null);
                currentSticker.setTextAndStickerSelectedListener(StickerSelectionHelper.listenerFor(stickerContainer));
                currentSticker.setStickerViewEditModeListener(stickerEditListener);
                setSelectedSticker(currentSticker);
                stickerContainer.addView(currentSticker);
            }
        } else if (sticker.getType() == 2) {
            Bitmap stickerBitmap = BitmapLoader.loadFromAsset(sticker.assetPath, -1);
            if (stickerBitmap != null) {
                currentSticker = new StickerView(this, stickerBitmap, null, deleteIconBitmap, zoomIconBitmap, sticker.itemId, sticker.assetPath);
                currentSticker.setTextAndStickerSelectedListener(StickerSelectionHelper.listenerFor(stickerContainer));
                currentSticker.setStickerViewEditModeListener(stickerEditListener);
                // Asset stickers are not auto-selected when the editor was opened with frame type
                // 0 or 1.
                if (fromFrameRes != -1 && fromFrameRes != -2) setSelectedSticker(currentSticker);
                stickerContainer.addView(currentSticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        } else {
            Bitmap stickerBitmap = sticker.getBitmap();
            if (stickerBitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else {
                currentSticker = new StickerView(this, stickerBitmap, null, deleteIconBitmap, zoomIconBitmap, sticker.itemId, null);
                currentSticker.setTextAndStickerSelectedListener(StickerSelectionHelper.listenerFor(stickerContainer));
                currentSticker.setStickerViewEditModeListener(stickerEditListener);
                setSelectedSticker(currentSticker);
                stickerContainer.addView(currentSticker);
            }
        }
        // Caches the new sticker's bitmap for startSkewSticker.
        if (currentSticker != null) {
            stickerBitmapCache.put(currentSticker, currentSticker.getSavedStickerBitmap());
        }
    }

    /**
     * Clears the selection flag on every StickerView child and then sets it on the given one,
     * which must not be null.
     */
    public void setSelectedSticker(StickerView stickerView) {
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View v = stickerContainer.getChildAt(i);
                if (v != null && v instanceof StickerView) {
                    ((StickerView) v).setViewSelected(false);
                }
            }
        }
        stickerView.setViewSelected(true);
    }

    /**
     * The method string picks the fragment's mode. "eraser_sticker" also binds the selected
     * sticker and the image offsets so the eraser lines up with the canvas. A reused fragment gets
     * only a new callback and background, chosen between preview and base regardless of src; mode,
     * mask and sticker are not applied again.
     */
    public void openBlurFragment(String method, Bitmap src, Bitmap mask) {
        findViewById(R.id.blur_fragment_container).bringToFront();
        blurFragment = (BlurFragment) getSupportFragmentManager().findFragmentByTag("blur_fragment");

        if (blurFragment == null) {
            blurFragment = BlurFragment.newInstance(method);
            blurFragment.setCallback(blurListener);

            if (method.equalsIgnoreCase("eraser_sticker")) {
                blurFragment.setStickerSource(selectedSticker);
                blurFragment.setOffset(editorView.getImageOffsetX(), editorView.getImageOffsetY());
            }
            if (mask != null) {
                blurFragment.setMaskBitmap(mask);
            }
            blurFragment.setBackground(src);
            getSupportFragmentManager().beginTransaction().add(R.id.blur_fragment_container, blurFragment,
                    "blur_fragment").commitAllowingStateLoss();
        } else {
            blurFragment.setCallback(blurListener);
            if (previewBitmap != null && !previewBitmap.isRecycled() && (previewMode == 0 || previewMode == 2)) {
                blurFragment.setBackground(previewBitmap);
            } else {
                blurFragment.setBackground(baseBitmap);
            }
        }
    }

    /**
     * When hasHolder is true, a "no pattern" item is inserted at index 0 of the caller's list, and
     * applyPatternItem treats that position as the gallery option. The fall-down layout animation
     * is used only when firstOpen is false, that is, when one folder's images are listed.
     */
    public final void setupPatternList(List<StickerItem> list, boolean hasHolder) {
        LinearLayout patternContainer = (LinearLayout) findViewById(R.id.pattern_container);
        if (hasHolder) {
            list.add(0, new StickerItem(R.drawable.no_pattern));
        }
        patternAdapter = new PatternAdapter(list, this, R.layout.item_overlay_pattern);
        patternAdapter.setLoadingEnabled(false);
        patternAdapter.setSingleSelection(true);
        patternAdapter.setOnItemClickListener(new PatternAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StickerItem sticker, int position) {
                applyPatternItem(sticker, position);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        patternList = (RecyclerView) findViewById(R.id.recyclerView_pattern);
        patternList.setLayoutManager(layoutManager);
        if (!firstOpen)
            patternList.setLayoutAnimation(controller);
        patternList.setAdapter(patternAdapter);
        patternList.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * The dialog cannot be dismissed, so the pending permission request is either proceeded or
     * cancelled, never left open.
     */
    public void showPermissionDialog(final PermissionRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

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
        builder.setMessage(R.string.permission_write_storage_rationale);
        builder.show();
    }

    /**
     * true hides the transparent-photo row and labels the toggle "transparent photo"; false shows
     * the row and labels it "transparent frame".
     */
    public final void setTransparentMode(boolean mode) {
        if (mode) {
            transparentPhoto.setVisibility(View.GONE);
            transparentFrameText.setText(getString(R.string.transparent_photo));
        } else {
            transparentPhoto.setVisibility(View.VISIBLE);
            transparentFrameText.setText(getString(R.string.transparent_frame));
        }
    }

    /**
     * Lists every file in cut/<path> as a type-3 item and shows the back button that returns to
     * the folder view. If listing fails, the error is printed and an empty list is returned.
     */
    public final List<StickerItem> loadCutPatterns(String path) {
        backFrameButton.setVisibility(View.VISIBLE);
        List<StickerItem> list = new ArrayList<StickerItem>();
        try {
            String[] assets = getAssets().list("cut/" + path);
            for (String str : assets) {
                StickerItem mSticker = new StickerItem(-1, "cut/" + path + "/" + str);
                mSticker.setType(3);
                list.add(mSticker);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same reuse-or-create pattern as openCropFragment, for the blur-effect fragment under the
     * "effect_fragment" tag, sharing the motion fragment container.
     */
    public final void openEffectFragment() {
        findViewById(R.id.motion_fragment_container).bringToFront();

        effectFragment = (BlurEffectFragment) getSupportFragmentManager().findFragmentByTag("effect_fragment");

        if (effectFragment == null) {
            effectFragment = BlurEffectFragment.newInstance();
            effectFragment.setCallback(effectListener);

            if (previewBitmap != null && !previewBitmap.isRecycled() && (previewMode == 0 || previewMode == 2)) {
                effectFragment.setSourceBitmap(previewBitmap);
            } else {
                effectFragment.setSourceBitmap(baseBitmap);
            }
            effectFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, effectFragment,
                    "effect_fragment").commitAllowingStateLoss();
        } else {
            effectFragment.setCallback(effectListener);
            if (previewBitmap != null && !previewBitmap.isRecycled() && (previewMode == 0 || previewMode == 2)) {
                effectFragment.setSourceBitmap(previewBitmap);
            } else {
                effectFragment.setSourceBitmap(baseBitmap);
            }
        }
    }

    /**
     * The request code decides what happens to the pick in onActivityResult: 1 loads a pattern
     * photo, 9 starts the cut flow. When no app can handle the chooser, a toast is shown instead.
     */
    public void pickImageFromGallery(int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    public void onImageLoaded(Bitmap bitmap) {
    }

    @Override
    public void onStickerDownloaded(StickerItem sticker, int position) {
    }

    /**
     * Does nothing when no eraser view is open. Applying copies the erased bitmap into the sticker
     * and resets its transform. Either way the sticker's alpha is taken back from the eraser, and
     * the option panel returns.
     */
    public final void hideEraserEditor(boolean apply) {
        if (stickerEraser == null) return;
        if (apply) {
            selectedSticker.setStickerSource(stickerEraser.getSourceBitmap());
            selectedSticker.setTransform(0, 0, 0, 0, 0);
        }
        selectedSticker.setBitmapAlpha(stickerEraser.getBitmapAlpha());
        eraserStickerLayer.removeView(stickerEraser);
        stickerEraser = null;
        eraserOptionsLayout.setVisibility(View.GONE);
        stickerOptionsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the filter fragment once and keeps it alive; it is not added to the fragment manager
     * here. The preview and apply callbacks both store the result in previewBitmap, which
     * drawContent prefers over baseBitmap.
     */
    public final void initFrameOverlayFragment() {
        if (frameOverlayFragment == null) {
            frameOverlayFragment = FilterFragment.newInstance();
            frameOverlayFragment.setSourceBitmap(baseBitmap);
            frameOverlayFragment.setKeepAlive(true);
            frameOverlayFragment.setActivity(this);
            frameOverlayFragment.setCallback(new FilterFragment.BitmapCallback() {
                @Override
                public void onPreviewBitmap(Bitmap resultBitmap) {
                    previewBitmap = resultBitmap;
                    editorView.postInvalidate();
                }

                @Override
                public void onBitmapApplied(Bitmap resultBitmap) {
                    previewBitmap = resultBitmap;
                    editorView.postInvalidate();
                }
            });
        }
    }

    /**
     * The task starts for every action. Save-normal and save-quit are logged, and share returns
     * before logging.
     */
    public void handleSaveAction(int action) {
        SaveAndShareTask task = new SaveAndShareTask();
        task.execute(action);
        String event;
        if (action == ACTION_SAVE_NORMAL) {
            event = "Frame-SaveNormal";
        } else if (action == ACTION_SAVE_QUIT) {
            event = "Frame-SaveQuit";
        } else {
            return;
        }
        AnalyticsTracker.logEvent(this, event);
    }

    /**
     * Replaces the watermark view with one built over the given bitmap and the canvas offsets and
     * scale, carrying over the old view's empty flag; with no previous view, the flag is false.
     * The callback toggles the watermark panel, but does nothing while the text-watermark editor
     * is visible.
     */
    public final void setupWaterMark(Bitmap frame) {
        boolean watermarkEmpty;
        if (waterMarkView == null)
            watermarkEmpty = false;
        else watermarkEmpty = waterMarkView.isEmpty();

        // Removed and rebuilt rather than updated, because the offsets and scale are passed only
        // to the constructor.
        watermarkContainer.removeView(waterMarkView);
        waterMarkView = null;

        waterMarkView = new WaterMarkView(activity, frame, editorView.imageOffsetX, editorView.imageOffsetY,
                editorView.fitScale, watermarkEmpty, () -> {
            if (addTextWatermarkView != null && addTextWatermarkView.getVisibility() == View.VISIBLE) {
                return;
            }
            if (watermarkView.getVisibility() == View.VISIBLE) {
                watermarkView.setVisibility(View.INVISIBLE);
                showToolPage(8);
                currentToolId = -1;
            } else {
                watermarkView.setVisibility(View.VISIBLE);
                showToolPage(6);
                currentToolId = R.id.button_pip_watermark;
            }
        });

        watermarkContainer.addView(waterMarkView);
    }

    /**
     * The share screen opens only after the interstitial closes, with the path under "KEY_CHOOSE".
     * A null path closes the ad and opens nothing.
     */
    public void showAdThenShare(final String path) {
        AdManager.showInterstitial(this, new AdCloseListener() {
            @Override
            public void onClose() {
                Intent intent = new Intent(appContext, SaveAndShareActivity.class);
                if (path != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_CHOOSE", path);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Counterpart of startSkewSticker. Applying takes the skewed bitmap into the sticker and
     * clears its transform, and alpha returns to 255 because startSkewSticker set it to 0 to hide
     * the original.
     */
    public final void hideSkewEditor(boolean apply) {
        if (skewSticker == null) return;
        if (apply) {
            selectedSticker.setStickerSource(skewSticker.getSourceBitmap());
            selectedSticker.setTransform(0, 0, 0, 0, 0);
        }
        selectedSticker.setBitmapAlpha(255);
        eraserStickerLayer.removeView(skewSticker);
        skewSticker = null;
        skewLayout.setVisibility(View.GONE);
        stickerOptionsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs its body only while fullFragment is null. It finds or adds the fragment under
     * "FULL_FRAGMENT", hides it straight away, and installs a listener; transaction exceptions are
     * swallowed, so a failed add leaves a fragment that was never attached.
     */
    public void openFullFragment() {
        if (fullFragment == null) {
            fullFragment = (FullEffectFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (fullFragment == null) {
                fullFragment = new FullEffectFragment();
                fullFragment.setArguments(getIntent().getExtras());
                try {
                    getSupportFragmentManager().beginTransaction().add(R.id.pip_effect_fragment_container, fullFragment, "FULL_FRAGMENT")
                            .commitAllowingStateLoss();
                } catch (Exception e) {
                }
            } else {
                // Only a fragment found by tag receives a source here; a new one gets its source
                // later in openOverlayAdjust.
                fullFragment.setSource(baseBitmap, editState);
            }
            try {
                getSupportFragmentManager().beginTransaction().hide(fullFragment).commitAllowingStateLoss();
            } catch (Exception e) {
            }
            fullFragment.setListener(new FullEffectFragment.FullEffectListener() {
                @Override
                public void onClose() {
                    showFullFragment(false);
                    editorView.postInvalidate();
                }

                @Override
                public void onApply(Bitmap resultBitmap, EditState state) {
                    // The adjusted image becomes the preview rather than the base, so base-driven
                    // tools still see the unadjusted photo unless they prefer previewBitmap.
                    previewBitmap = resultBitmap;
                    editorView.setEditState(state);
                    editorView.postInvalidate();
                    getSupportFragmentManager().beginTransaction().hide(fullFragment).commitAllowingStateLoss();
                    editorView.postInvalidate();
                }
            });
            findViewById(R.id.pip_effect_fragment_container).bringToFront();
        }
    }

    /**
     * Acts only when fromFrameType is -2: it selects the first pattern and scrolls the list to it.
     */
    public final void resetPatternSelection(int res) {
        if (fromFrameType == -2) {
            patternAdapter.setSelectedIndex(0);
            patternList.getLayoutManager().scrollToPosition(0);
        }
    }

    /**
     * Three cases. In the folder view, position 0 opens the gallery, and the picked photo becomes
     * both base and preview with the frame cleared. A later position opens folder
     * cutAssetNames[position - 1], so position 2 opens the second folder. In the image view, the
     * tapped asset becomes the photo.
     */
    public final void applyPatternItem(StickerItem stickerItem, int position) {
        if (firstOpen) {
            if (position == 0) {
                imagePicker = new ImagePicker(this);
                imagePicker.setCallback(new ImagePicker.PhotoPickerCallback() {
                    @Override
                    public void onPhotoPicked() {
                        patternAdapter.setSelectedIndex(0);
                        Bitmap pickedBitmap = BitmapFactory.decodeFile(imagePicker.imagePath);
                        editorView.setBaseBitmap(pickedBitmap);
                        previewBitmap = pickedBitmap;
                        setFrameBitmaps(-1, null, null);
                        setTransparentMode(true);
                    }
                });
                pickImageFromGallery(1);
            } else {
                // Cleared before setupPatternList, so the folder's image list gets the layout
                // animation and later taps take the else branch.
                firstOpen = false;
                setupPatternList(loadCutPatterns(cutAssetNames[position - 1]), false);
            }
        } else {
            editorView.setBaseBitmap(loadBitmapFromAsset(stickerItem.getImagePath()));
            // Read after setBaseBitmap has replaced baseBitmap, so the preview is the new image.
            previewBitmap = baseBitmap;
            patternAdapter.setSelectedIndex(position);
            // setFrameBitmaps with null bitmaps clears the frame whatever the position.
            setFrameBitmaps(position, null, null);
            setTransparentMode(true);
        }
    }

    /**
     * Requires fullFragment to exist. A transaction is committed only when the visibility actually
     * changes.
     */
    public void showFullFragment(boolean show) {
        if (show && fullFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(fullFragment).commitAllowingStateLoss();
        }
        if (!show && fullFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(fullFragment).commitAllowingStateLoss();
        }
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * Same reuse-or-create pattern as openCropFragment, for the motion fragment under the
     * "motion_fragment" tag.
     */
    public final void openMotionFragment() {
        findViewById(R.id.motion_fragment_container).bringToFront();

        motionFragment = (MotionFragment) getSupportFragmentManager().findFragmentByTag("motion_fragment");

        if (motionFragment == null) {
            motionFragment = MotionFragment.newInstance();
            motionFragment.setCallback(motionListener);

            if (previewBitmap != null && !previewBitmap.isRecycled() && (previewMode == 0 || previewMode == 2)) {
                motionFragment.setSourceBitmap(previewBitmap);
            } else {
                motionFragment.setSourceBitmap(baseBitmap);
            }
            motionFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, motionFragment,
                    "motion_fragment").commitAllowingStateLoss();
        } else {
            motionFragment.setCallback(motionListener);
            if (previewBitmap != null && !previewBitmap.isRecycled() && (previewMode == 0 || previewMode == 2)) {
                motionFragment.setSourceBitmap(previewBitmap);
            } else {
                motionFragment.setSourceBitmap(baseBitmap);
            }
        }
    }

    /**
     * Pages 0 to 8 are flipper children, and 8 is the collapsed state with no button highlighted.
     * Page 0 slides with the top pair and page 8 with the bottom pair. Pages 2 to 7 use the top
     * pair when coming from page 8 and the bottom pair otherwise. Other values, such as the 10 and
     * 11 that myClickHandler passes, change nothing.
     */
    public void showToolPage(int currentPage) {
        if (toolFlipper != null) {
            int childIndex = toolFlipper.getDisplayedChild();
            if (currentPage == 0) {
                selectToolButton(0);
                // The button is re-highlighted even when the page is already shown; only the flip
                // is skipped.
                if (childIndex != 0) {
                    toolFlipper.setInAnimation(slideInFromTopAnim);
                    toolFlipper.setOutAnimation(slideUpOutAnim);
                    toolFlipper.setDisplayedChild(0);
                }
            } else if (currentPage == 1) {
                selectToolButton(1);
                if (childIndex != 1) {
                    if (childIndex == 0) {
                        toolFlipper.setInAnimation(slideInFromBottomAnim);
                        toolFlipper.setOutAnimation(slideOutToTopAnim);
                    } else {
                        toolFlipper.setInAnimation(slideInFromTopAnim);
                        toolFlipper.setOutAnimation(slideUpOutAnim);
                    }
                    toolFlipper.setDisplayedChild(1);
                }
            } else if (currentPage == 2) {
                selectToolButton(2);
                if (childIndex != 2) {
                    if (childIndex == 8) {
                        toolFlipper.setInAnimation(slideInFromTopAnim);
                        toolFlipper.setOutAnimation(slideUpOutAnim);
                    } else {
                        toolFlipper.setInAnimation(slideInFromBottomAnim);
                        toolFlipper.setOutAnimation(slideOutToTopAnim);
                    }
                    toolFlipper.setDisplayedChild(2);
                }
            } else if (currentPage == 3) {
                selectToolButton(3);
                if (childIndex != 3) {
                    if (childIndex == 8) {
                        toolFlipper.setInAnimation(slideInFromTopAnim);
                        toolFlipper.setOutAnimation(slideUpOutAnim);
                    } else {
                        toolFlipper.setInAnimation(slideInFromBottomAnim);
                        toolFlipper.setOutAnimation(slideOutToTopAnim);
                    }
                    toolFlipper.setDisplayedChild(3);
                }
            } else if (currentPage == 4) {
                selectToolButton(4);
                if (childIndex != 4) {
                    if (childIndex == 8) {
                        toolFlipper.setInAnimation(slideInFromTopAnim);
                        toolFlipper.setOutAnimation(slideUpOutAnim);
                    } else {
                        toolFlipper.setInAnimation(slideInFromBottomAnim);
                        toolFlipper.setOutAnimation(slideOutToTopAnim);
                    }
                    toolFlipper.setDisplayedChild(4);
                }
            } else if (currentPage == 5) {
                selectToolButton(5);
                if (childIndex != 5) {
                    if (childIndex == 8) {
                        toolFlipper.setInAnimation(slideInFromTopAnim);
                        toolFlipper.setOutAnimation(slideUpOutAnim);
                    } else {
                        toolFlipper.setInAnimation(slideInFromBottomAnim);
                        toolFlipper.setOutAnimation(slideOutToTopAnim);
                    }
                    toolFlipper.setDisplayedChild(5);
                }
            } else if (currentPage == 6) {
                selectToolButton(6);
                if (childIndex != 6) {
                    if (childIndex == 8) {
                        toolFlipper.setInAnimation(slideInFromTopAnim);
                        toolFlipper.setOutAnimation(slideUpOutAnim);
                    } else {
                        toolFlipper.setInAnimation(slideInFromBottomAnim);
                        toolFlipper.setOutAnimation(slideOutToTopAnim);
                    }
                    toolFlipper.setDisplayedChild(6);
                }
            } else if (currentPage == 7) {
                selectToolButton(7);
                if (childIndex != 7) {
                    if (childIndex == 8) {
                        toolFlipper.setInAnimation(slideInFromTopAnim);
                        toolFlipper.setOutAnimation(slideUpOutAnim);
                    } else {
                        toolFlipper.setInAnimation(slideInFromBottomAnim);
                        toolFlipper.setOutAnimation(slideOutToTopAnim);
                    }
                    toolFlipper.setDisplayedChild(7);
                }
            } else if (currentPage == 8) {
                selectToolButton(-1);
                if (childIndex != 8) {
                    toolFlipper.setInAnimation(slideInFromBottomAnim);
                    toolFlipper.setOutAnimation(slideOutToTopAnim);
                    toolFlipper.setDisplayedChild(8);
                }
            }
        }
    }

    /**
     * Creates and adds the sticker shop fragment once, under the "ShopFragmentTab" tag. Plain
     * commit throws if called after the activity's state has been saved.
     */
    public void initShopFragment() {
        if (shopFragment == null) {
            shopFragment = (StickerFrameFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
            if (shopFragment == null) {
                shopFragment = new StickerFrameFragment();
                shopFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.fml_sticker_shop_container, shopFragment, "ShopFragmentTab").commit();
            }
        }
    }

    /**
     * Resets the previous button to its plain icon and white text, then gives the new one its
     * highlighted icon; the text colour is not changed on highlight. -1 clears the highlight
     * without highlighting anything.
     */
    public final void selectToolButton(int index) {
        if (bottomToolButtons == null) {
            bottomToolButtons = new Button[11];
            bottomToolButtons[0] = (Button) findViewById(R.id.button_frame_overlay);
            bottomToolButtons[1] = (Button) findViewById(R.id.button_pip);
            bottomToolButtons[2] = (Button) findViewById(R.id.button_pip_layout);
            bottomToolButtons[3] = (Button) findViewById(R.id.button_pip_sticker);
            bottomToolButtons[4] = (Button) findViewById(R.id.button_pip_blender);
            bottomToolButtons[5] = (Button) findViewById(R.id.button_pip_blur);
            bottomToolButtons[6] = (Button) findViewById(R.id.button_pip_watermark);
            bottomToolButtons[7] = (Button) findViewById(R.id.button_pip_watermark);
            bottomToolButtons[8] = (Button) findViewById(R.id.button_pip_cut);
            bottomToolButtons[9] = (Button) findViewById(R.id.button_pip_dispersion);
            bottomToolButtons[10] = (Button) findViewById(R.id.button_pip_watermark);
        }

        if (selectedToolIndex >= 0) {
            Button viewToKnockOff = bottomToolButtons[selectedToolIndex];
            viewToKnockOff.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, unselectedToolIcons[selectedToolIndex]), null, null);
            viewToKnockOff.setTextColor(ContextCompat.getColor(this, R.color.white));
        }

        if (index >= 0 && index < selectedToolIcons.length) {
            Button viewToKnock = bottomToolButtons[index];
            viewToKnock.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, selectedToolIcons[index]), null, null);
        }

        selectedToolIndex = index;
    }

    /**
     * Only the confirm button has a listener here; it clears temporary files and closes the
     * editor.
     */
    public final void confirmDiscard() {
        ConfirmDialog.show(this, null, getString(R.string.discard_unsave_change),
                getString(R.string.discard), true, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityHelper.clearTemp(FrameEditorActivity.this);
                        finish();
                    }
                }
        );
    }

    /**
     * Opens the blur fragment in sticker-eraser mode over the image currently on screen, which is
     * the preview when usable.
     */
    public final void startStickerEraser() {
        if (previewBitmap != null && !previewBitmap.isRecycled() && (previewMode == 0 || previewMode == 2)) {
            openBlurFragment("eraser_sticker", previewBitmap, null);
            blurFragment.setBackground(previewBitmap);
            return;
        }
        openBlurFragment("eraser_sticker", baseBitmap, null);
    }

    /**
     * The original sticker is hidden by zero alpha while the skew view edits the bitmap cached
     * when the sticker was created; hideSkewEditor restores the alpha.
     */
    public final void startSkewSticker() {
        skewSticker = new SkewStickerView(this, selectedSticker, stickerBitmapCache.get(selectedSticker));
        selectedSticker.setBitmapAlpha(0);
        eraserStickerLayer.addView(skewSticker);
        skewLayout.setVisibility(View.VISIBLE);
        stickerOptionsLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * extraMatrix is reset just before the concat, so the result equals baseMatrix. The shared
     * combinedMatrix instance is returned, and baseMatrix must already exist.
     */
    public Matrix getCombinedMatrix() {
        combinedMatrix.reset();
        extraMatrix.reset();
        combinedMatrix.set(baseMatrix);
        combinedMatrix.postConcat(extraMatrix);
        return combinedMatrix;
    }

    /**
     * Shows one thumbnail per cut folder, the first file listed in it, and hides the back button.
     * A folder that cannot be listed is skipped. An empty folder makes assets[0] throw an index
     * error that escapes the inner catch, and the outer catch then ends the scan there.
     */
    public final List<StickerItem> loadCutPatternsFromAssets() {
        backFrameButton.setVisibility(View.GONE);
        cutPatterns = new ArrayList<StickerItem>();
        try {
            cutAssetNames = getAssets().list("cut");
            if (cutAssetNames != null && cutAssetNames.length > 0) {
                for (int i = 0; i < cutAssetNames.length; i++) {
                    try {
                        String[] assets = getAssets().list("cut/" + cutAssetNames[i]);
                        StickerItem sticker = new StickerItem(-1, "cut/" + cutAssetNames[i] + "/" + assets[0]);
                        sticker.setType(3);
                        cutPatterns.add(sticker);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
        return cutPatterns;
    }

    /**
     * Slides the footer and the tool flipper down by the footer's height over 200 ms; hideFooter
     * brings them back.
     */
    public final void showWatermarkPanel() {
        toolFlipper.setVisibility(View.VISIBLE);
        footerScroll.animate().translationY(footerScroll.getHeight()).setDuration(200).start();
        toolFlipper.animate().translationY(footerScroll.getHeight()).setDuration(200).start();
    }

    /**
     * Creates both processors. While initialPreview is true, a background thread hands baseBitmap
     * to filterProcessor once. Picking a colour stores the index on selectedSticker and sets its
     * colour bitmap from applyColorFilter.
     */
    public final void initHairColorList() {
        asyncProcessor = new h.a.a.a.a.a_2(this);
        filterProcessor = new h.a.a.a.a.a_2(this);

        if (initialPreview) {
            new Thread() {
                @Override
                public void run() {
                    if (baseBitmap != null) {
                        filterProcessor.b(baseBitmap);
                        initialPreview = false;
                    }
                }
            }.start();
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcv_frame_hair_color);
        hairColorAdapter = new HairColorAdapter(this);
        hairColorAdapter.setShowDefault(true);
        hairColorAdapter.setOnColorSelectListener(new HairColorAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(int index) {
                selectedSticker.setColorStickerIndex(index);
                selectedSticker.setColorBitmap(applyColorFilter(selectedSticker.stickerBitmap, index));
            }
        });
        recyclerView.setAdapter(hairColorAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setVerticalFadingEdgeEnabled(true);
    }

    /**
     * Any button first closes an open eraser without applying and deselects the current sticker.
     * Pressing the button of the open tool page collapses it. Branches that return early skip the
     * analytics event at the end.
     */
    public void myClickHandler(View v) {
        hideEraserEditor(false);
        if (selectedSticker != null) {
            selectedSticker.setViewSelected(false);
        }
        int id = v.getId();

        if (currentToolId == id) {
            showToolPage(8);
            currentToolId = -1;
            return;
        }

        String event = "Frame-";
        if (id == R.id.button_frame_overlay) {
            showToolPage(0);
            currentToolId = id;
            event += "Overlay";
        } else if (id == R.id.button_pip_sticker) {
            // The frame is remembered and then removed, so stickers are placed on the bare photo;
            // SaveTempTask puts the frame back after flattening.
            savedFrameIndex = selectedFrameIndex;
            // Null bitmaps clear the frame, so selectedFrameIndex becomes -1 despite the 0 passed.
            setFrameBitmaps(0, null, null);
            if (waterMarkView != null)
                waterMarkView.deselect();
            showToolPage(3);
            currentToolId = id;
            AnalyticsTracker.logEvent(this, "Frame-Sticker");
            // Pushes the footer out of view while stickers are edited; finishEditing calls
            // hideFooter to restore it.
            showWatermarkPanel();
            isStickerEditMode = true;
            ((ImageButton) findViewById(R.id.button_save_pip_image))
                    .setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_done));
            ((TextViewMainFont) findViewById(R.id.textView_header)).setText("Sticker");
            return;
        } else if (id == R.id.button_pip_text) {
            showToolPage(8);
            if (textEditHelper != null) {
                textEditHelper.startEditing(activity, stickerContainer, TEXT_FRAGMENT_CONTAINER);
            }
            currentToolId = -1;
            event += "Text";
        } else if (id == R.id.button_pip_adj) {
            showToolPage(8);
            openOverlayAdjust();
            currentToolId = -1;
            event += "Adjustment";
        } else if (id == R.id.button_pip) {
            showToolPage(1);
            currentToolId = id;
            event += "FrameBtn";
        } else if (id == R.id.button_save_pip_image) {
            // In sticker mode, save and cancel both end the mode through finishEditing, which
            // bakes the stickers into the photo. Cancel first removes the StickerView children.
            if (isStickerEditMode) {
                isStickerEditMode = false;
                finishEditing();
                return;
            }
            // Save runs through the permission helper with ACTION_SAVE_NORMAL; this class has no
            // code that starts the task directly from here.
            PermissionHelper.checkAndRun(this, ACTION_SAVE_NORMAL);
            return;
        } else if (id == R.id.button_cancel_pip_image) {
            if (isStickerEditMode) {
                isStickerEditMode = false;
                removeStickerViews();
                finishEditing();
                return;
            }
            confirmDiscard();
            return;
        } else if (id == R.id.button_pip_layout) {
            showToolPage(2);
            currentToolId = id;
            event += "Tool";
        } else if (id == R.id.button_straighten_rotate_left) {
            // Quarter turns and flips go straight to the canvas view and are not logged.
            editorView.applyTransform(EditorCanvasView.TRANSFORM_TYPE_ROTATE_LEFT);
            return;
        } else if (id == R.id.button_straighten_rotate_right) {
            editorView.applyTransform(EditorCanvasView.TRANSFORM_TYPE_ROTATE_RIGHT);
            return;
        } else if (id == R.id.button_straighten_flip_horizontal) {
            editorView.applyTransform(EditorCanvasView.TRANSFORM_TYPE_FLIP_HORIZONTAL);
            return;
        } else if (id == R.id.button_straighten_flip_vertical) {
            editorView.applyTransform(EditorCanvasView.TRANSFORM_TYPE_FLIP_VERTICAL);
            return;
        } else if (id == R.id.nocrop_center) {
            editorView.applyTransform(EditorCanvasView.TRANSFORM_TYPE_RESET);
            return;
        } else if (id == R.id.button_pip_crop) {
            showToolPage(8);
            openCropFragment();
            currentToolId = -1;
            event += "Crop";
        } else if (id == R.id.button_pip_blur) {
            showToolPage(8);
            Bitmap source;
            // Uses the preview when it is usable, so the blur starts from the filtered image.
            if (previewBitmap != null && !previewBitmap.isRecycled() && (previewMode == 0 || previewMode == 2)) {
                source = previewBitmap;
            } else {
                source = baseBitmap;
            }
            openBlurFragment("blur", source, null);
            currentToolId = -1;
            event += "Blur";
        } else if (id == R.id.button_pip_blender) {
            showToolPage(4);
            currentToolId = id;
            return;
        } else if (id == R.id.btn_sticker_shop) {
            // The shop opens only with a network connection and a configured shop URL; otherwise a
            // connection-error toast is shown. Request code 2311 is handled in onActivityResult.
            if (BitmapUtils.isNetworkAvailable(this) && AppConfig.shopConfig != null && AppConfig.shopConfig.getConfigUrl() != null) {
                Intent intent = new Intent(this, ShopActivity.class);
                intent.putExtra("is_frame_shop", false);
                startActivityForResult(intent, 2311);
                return;
            }
            Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            return;
        } else if (id == R.id.button_pip_cut) {
            // showToolPage(10) changes no page, since only 0 to 8 are handled; the work is the
            // gallery pick with request code 9.
            showToolPage(10);
            currentToolId = -1;
            pickImageFromGallery(9);
            return;
        } else if (id == R.id.button_pip_dispersion) {
            showToolPage(11);
            currentToolId = -1;
            return;
        } else if (id == R.id.button_pip_motion) {
            openMotionTool();
            return;
        } else if (id == R.id.button_pip_watermark) {
            watermarkView.setVisibility(View.VISIBLE);
            showToolPage(6);
            currentToolId = id;
            return;
        } else if (id == R.id.button_pip_pip) {
            openPipTool();
            return;
        } else if (id == R.id.button_pip_glitch) {
            openGlitchTool();
            return;
        } else if (id == R.id.button_pip_color) {
            Bitmap source;
            if (previewBitmap != null && !previewBitmap.isRecycled() && (previewMode == 0 || previewMode == 2)) {
                source = previewBitmap;
            } else {
                source = baseBitmap;
            }
            openBlurFragment("colorSplash", source, null);
            return;
        } else if (id == R.id.button_pip_blur_effect) {
            openEffectFragment();
            return;
        } else {
            // Any other id is forwarded to the full-adjust fragment while it is visible, so its
            // own buttons can share this layout handler.
            if (fullFragment != null && fullFragment.isVisible()) {
                fullFragment.myClickHandler(v);
            }
            return;
        }

        AnalyticsTracker.logEvent(this, event);
    }

    /**
     * Depends on openFullFragment having created the fragment, which onCreate arranges.
     */
    public void openOverlayAdjust() {
        fullFragment.setSource(baseBitmap, editState);
        showFullFragment(true);
    }

    /**
     * Request codes: 2311 returns from the shop, 9 from the gallery pick that starts a cut, 10
     * from the cut screen with its result in temp.png, and 1 from the pattern-photo pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2311 && resultCode == RESULT_OK) {
            if (data != null) {
                // An empty pack name with no completed download leaves the shop as it was.
                String stickerPack = data.getStringExtra("is_use_sticker");
                if (data.getBooleanExtra("is_download_completed", false)) {
                    if (shopFragment != null) {
                        // The pages are rebuilt with the new pack, and the pack's page is selected.
                        shopFragment.scrollToFrame(shopFragment.loadFrames(stickerPack));
                    }
                } else if (stickerPack != null && !stickerPack.equals("")) {
                    if (shopFragment != null) {
                        shopFragment.selectSticker(stickerPack);
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == RESULT_OK) {
            final ImagePicker cutPicker = new ImagePicker(this);
            cutPicker.setCallback(new ImagePicker.PhotoPickerCallback() {
                @Override
                public void onPhotoPicked() {
                    Intent cutIntent = new Intent(getApplicationContext(), CutActivity.class);
                    cutIntent.putExtra("path", cutPicker.imagePath);
                    // -2 marks this cut as started from the frame editor.
                    cutIntent.putExtra("from", -2);
                    startActivityForResult(cutIntent, 10);
                }
            });
            cutPicker.handleResult(data, 9);
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            // The cut screen leaves its result in the app-private temp.png, which is loaded here
            // as a type-3 sticker.
            try (InputStream in = openFileInput("temp.png")) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                StickerItem stickerItem = new StickerItem();
                stickerItem.setBitmap(bitmap);
                stickerItem.setType(3);
                onStickerClick(stickerItem, 0);
                // initialize runs only after onStickerClick has added the view; a failed decode
                // leaves currentSticker as it was.
                currentSticker.initialize();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // The pattern picker's own callback, set in applyPatternItem, handles the picked
            // photo.
            imagePicker.handleResult(data, 1);
        }
    }

    /**
     * Back is handled in priority order: end sticker mode, then close the open sticker sub-panel,
     * then close the topmost fragment or text editor, then collapse the tool page, and only then
     * ask to discard the edit.
     */
    @Override
    public void onBackPressed() {
        if (isStickerEditMode) {
            isStickerEditMode = false;
            finishEditing();
        } else if (eraserStickerLayer.isShown()) {
            if (transparentOptionsLayout.isShown()) {
                stickerOptionsLayout.setVisibility(View.VISIBLE);
                transparentOptionsLayout.setVisibility(View.GONE);
            } else if (eraserOptionsLayout.isShown()) {
                hideEraserEditor(false);
            } else if (stickerOptionsLayout.isShown()) {
                // On the main sticker options, back only deselects the sticker.
                if (selectedSticker != null) selectedSticker.setViewSelected(false);
            } else if (hairColorLayout.isShown()) {
                stickerOptionsLayout.setVisibility(View.VISIBLE);
                hairColorLayout.setVisibility(View.GONE);
            } else if (motionBlurLayout.isShown()) {
                stickerOptionsLayout.setVisibility(View.VISIBLE);
                motionBlurLayout.setVisibility(View.GONE);
            } else if (focalZoomLayout.isShown()) {
                stickerOptionsLayout.setVisibility(View.VISIBLE);
                focalZoomLayout.setVisibility(View.GONE);
            } else if (blurOptionsLayout.isShown()) {
                stickerOptionsLayout.setVisibility(View.VISIBLE);
                blurOptionsLayout.setVisibility(View.GONE);
            }
        } else {
            // The helpers are recreated if a restore path left them null.
            if (stickerHelper == null) stickerHelper = new StickerSelectionHelper();
            if (textEditHelper == null) textEditHelper = new TextEditHelper();
            if (cropFragment != null && cropFragment.isVisible()) {
                cropFragment.goBack();
            } else if (motionFragment != null && motionFragment.isVisible()) {
                motionFragment.goBack();
            } else if (pipFragment != null && pipFragment.isVisible()) {
                pipFragment.goBack();
            } else if (glitchFragment != null && glitchFragment.isVisible()) {
                glitchFragment.goBack();
            } else if (blurFragment != null && blurFragment.isVisible()) {
                blurFragment.goBack();
            } else if (textEditHelper == null || !textEditHelper.cancelEditing(activity)) {
                if (effectFragment != null && effectFragment.isVisible()) {
                    effectFragment.goBack();
                } else if (fullFragment != null && fullFragment.isVisible()) {
                    // The fragment is hidden only when it has no inner step left to go back to.
                    if (!fullFragment.canGoBack()) {
                        showFullFragment(false);
                    } else if (fullFragment != null && fullFragment.isVisible()) {
                        fullFragment.goBack();
                    }
                } else if (toolFlipper.getDisplayedChild() != 8) {
                    showToolPage(8);
                    currentToolId = -1;
                } else {
                    if (textEditHelper != null && textEditHelper.hideEditing(activity)) {
                        return;
                    }
                    if (stickerHelper != null && stickerHelper.handleBack()) {
                        return;
                    }
                    if (textEditHelper != null && stickerContainer != null && TextEditHelper.hasEditor(stickerContainer)) {
                        return;
                    }
                    confirmDiscard();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        // 140 dp converted with the screen density; updateFrameSize subtracts it from the screen
        // height.
        reservedHeightPx = getResources().getDisplayMetrics().density * 140f;
        stickerEditLayer = (FrameLayout) findViewById(R.id.fl_sticker_edit);
        eraserStickerLayer = (FrameLayout) findViewById(R.id.fl_eraser_sticker);
        stickerOptionsLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_option);
        eraserOptionsLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_eraser);
        transparentOptionsLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_transparent);
        skewLayout = (LinearLayout) findViewById(R.id.ll_sticker_skew);
        stickerOpacityBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        BitmapUtils.tintSeekBar(this, stickerOpacityBar);
        stickerOpacityBar.setOnSeekBarChangeListener(seekBarListener);

        motionBlurLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_motion_blur);
        blurOptionsLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_blur);
        focalZoomLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_focal_zoom);

        motionDistanceBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_distance);
        motionDistanceBar.setOnSeekBarChangeListener(seekBarListener);
        motionAngleBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_angle);
        motionAngleBar.setOnSeekBarChangeListener(seekBarListener);
        focalZoomHorizontalBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        focalZoomHorizontalBar.setOnSeekBarChangeListener(seekBarListener);
        focalZoomVerticalBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        focalZoomVerticalBar.setOnSeekBarChangeListener(seekBarListener);
        stickerBlurBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        stickerBlurBar.setOnSeekBarChangeListener(seekBarListener);

        hairColorLayout = (LinearLayout) findViewById(R.id.ll_sticker_hair_color);
        // Hidden by default and shown again below when a frame type is passed in.
        findViewById(R.id.button_pip).setVisibility(View.GONE);
        backFrameButton = (ImageView) findViewById(R.id.back_frame);

        backFrameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the pattern list to the folder view with the placeholder item at
                // position 0.
                firstOpen = true;
                setupPatternList(loadCutPatternsFromAssets(), true);
            }
        });
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras; getExtras would be null otherwise and this line
        // would throw.
        String mPath = bundle.getString("selectedImagePath");
        maxImageSize = bundle.getInt("MAX_SIZE");
        // Loads the photo limited to maxImageSize; the fromFrame branch below may replace it.
        baseBitmap = BitmapLoader.loadFromFile(mPath, maxImageSize);
        fromFrameType = bundle.getInt("fromFrame", 0);

        if (fromFrameType != 0) {
            findViewById(R.id.button_pip).setVisibility(View.VISIBLE);
            Bitmap bitmap;
            if (fromFrameType == -3) {
                loadCutPatternsFromAssets();
                // With fromFrame -3, the first image of the first cut folder becomes the photo.
                bitmap = loadBitmapFromAsset(cutPatterns.get(0).getImagePath());
            } else {
                bitmap = BitmapFactory.decodeFile(bundle.getString("background"));
            }
            baseBitmap = bitmap;
        }
        // If no image could be loaded, the editor closes at once, and the return keeps the rest of
        // setup, which needs a bitmap, from running.
        if (baseBitmap == null) {
            Toast toast = Toast.makeText(appContext, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
            return;
        }
        onImageLoaded(baseBitmap);
        WindowManager windowManager = getWindowManager();
        // The view size comes from the default display, in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display display = windowManager.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        pipMainLayout = (RelativeLayout) findViewById(R.id.layout_pip_main);
        adBannerHeight = AdSize.d.a(this);

        editorView = new EditorCanvasView(this);
        RelativeLayout.LayoutParams svp
                = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        svp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        pipMainLayout.addView(editorView, svp);

        toolFlipper = (ViewFlipper) findViewById(R.id.pip_view_flipper);
        slideInFromTopAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_start);
        slideOutToTopAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_exit);
        slideInFromBottomAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_start);
        slideUpOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_exit);
        // The filter fragment must exist before anything calls setBaseBitmap, which hands it the
        // new source.
        initFrameOverlayFragment();

        if (DeviceUtils.isPremium(appContext)) {
            findViewById(R.id.fml_frame_sponsored).setVisibility(View.GONE);
        } else {
            AdManager.loadBanner(this, (FrameLayout) findViewById(R.id.fml_frame_sponsored), 1, AdUnitConfig.getInstance().getBannerAdId(this));
        }

        // The pattern list starts in folder view with the placeholder item.
        setupPatternList(loadCutPatternsFromAssets(), true);

        stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
        stickerContainer.bringToFront();
        // The listener casts each added child to DecorateView, so only decorations may be added to
        // this container.
        stickerContainer.setOnHierarchyChangeListener(new StickerHierarchyListener());
        watermarkContainer = (FrameLayout) findViewById(R.id.watermark_view_container);
        watermarkContainer.bringToFront();

        // Overlay items come from one of two stores. nativeAds drive filter overlays through
        // frameOverlayFragment, and nativeAdCache supplies frame drawables applied with
        // applyFrameResource; with neither, the overlay button keeps its layout visibility.
        boolean frameOverlayVisible = NativeAdStore.nativeAds != null && NativeAdStore.nativeAds.size() > 0;
        boolean frameOverlayCacheVisible = NativeAdStore.nativeAdCache != null && NativeAdStore.nativeAdCache.size() > 0;

        LinearLayoutManager overlayLayoutManager;

        if (frameOverlayVisible) {
            findViewById(R.id.button_frame_overlay).setVisibility(View.VISIBLE);
            overlayAdapter = new PatternAdapter(NativeAdStore.nativeAds, this, R.layout.item_overlay_pattern);
            overlayAdapter.setLoadingEnabled(false);
            overlayAdapter.setSingleSelection(true);
            overlayAdapter.setOnItemClickListener(new PatternAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(StickerItem sticker, int position) {
                    // Tapping the selected item again does nothing, so the filter task is not
                    // rerun for the same overlay.
                    if (overlayAdapter.getSelectedIndex() != position) {
                        frameOverlayFragment.setLockState(true, sticker.itemId);
                        frameOverlayFragment.runFilterTask();
                        overlayAdapter.setSelectedIndex(position);
                    }
                }
            });
            overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcv_frame_overlay_list);
            recyclerView.setLayoutManager(overlayLayoutManager);
            recyclerView.setAdapter(overlayAdapter);
            SeekBar tran = (SeekBar) findViewById(R.id.skb_frame_overlay_transparent);
            BitmapUtils.tintSeekBar(this, tran);

            tran.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int progress = seekBar.getProgress();
                    // Applied only on release, so the overlay filter is not recomputed on every
                    // step of the drag.
                    frameOverlayFragment.setBeautyAlpha(progress);
                }
            });
        } else if (frameOverlayCacheVisible) {
            findViewById(R.id.button_frame_overlay).setVisibility(View.VISIBLE);
            overlayAdapter = new PatternAdapter(NativeAdStore.nativeAdCache, this, R.layout.item_overlay_pattern);
            overlayAdapter.setLoadingEnabled(false);
            overlayAdapter.setShowLabel(false);
            overlayAdapter.setShowCheck(true);
            overlayAdapter.setSingleSelection(true);
            overlayAdapter.setAllowDeselect(false);
            // The item's itemId is used as the frame's drawable resource id.
            overlayAdapter.setOnItemClickListener((sticker, position) -> applyFrameResource(position, sticker.itemId));
            overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcv_frame_overlay_list);
            recyclerView.setLayoutManager(overlayLayoutManager);
            recyclerView.setAdapter(overlayAdapter);
        } else {
            overlayLayoutManager = null;
        }

        addTextWatermarkView = findViewById(R.id.addTextWaterMarkView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        ImageView none = (ImageView) findViewById(R.id.imvNone);
        watermarkView = findViewById(R.id.watermarkView);
        RecyclerView watermarkList = (RecyclerView) findViewById(R.id.recyclerView_Watermark);
        watermarkList.setLayoutManager(layoutManager);
        watermarkItems = WatermarkLoader.loadWatermarks(activity);

        final WatermarkAdapter watermarkAdapter = new WatermarkAdapter(watermarkItems, this, R.layout.item_watermark);
        watermarkAdapter.setHasNoneOption(true);
        watermarkAdapter.setShowLabel(false);
        watermarkAdapter.setAllowDeselect(false);
        watermarkAdapter.setSelectedIndex(0);
        watermarkAdapter.setOnItemClickListener(new PatternAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StickerItem sticker, int pos) {
                // Choosing a watermark un-hides the watermark view; the "none" button below clears
                // the selection and the watermark.
                watermarkAdapter.setSelectedIndex(pos);
                waterMarkView.setHidden(false);
            }
        });
        watermarkList.setAdapter(watermarkAdapter);
        watermarkList.setItemAnimator(new DefaultItemAnimator());
        // Needs editorView and watermarkContainer, which are created above, because the watermark
        // view copies the canvas offsets and scale.
        setupWaterMarkView();

        none.setOnClickListener(view -> {
            watermarkAdapter.setSelectedIndex(-1);
            waterMarkView.deselect();
        });

        FrameLayout shopContainer = (FrameLayout) findViewById(R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams params = shopContainer.getLayoutParams();
        // The shop container's height is set to the status bar height.
        params.height = ActivityUtils.getStatusBarHeight();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        shopContainer.setLayoutParams(params);

        toolFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();

        footerScroll = (HorizontalScrollView) findViewById(R.id.pip_footer);
        // Removes itself after the first layout, so footerHeight holds the first measured height;
        // older platforms need the deprecated removal method.
        footerScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    footerScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    footerScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                footerHeight = footerScroll.getHeight();
            }
        });
        footerScroll.bringToFront();
        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        findViewById(TEXT_FRAGMENT_CONTAINER).bringToFront();
        textEditHelper = new TextEditHelper();
        stickerHelper = new StickerSelectionHelper();
        // After a process restart, text editing and sticker selection are rebuilt into the freshly
        // created container.
        if (savedInstanceState != null) {
            if (textEditHelper != null) {
                textEditHelper.restoreEditing(activity, stickerContainer, TEXT_FRAGMENT_CONTAINER);
            }
            if (stickerHelper != null) {
                stickerHelper.restoreSelection(activity, stickerContainer);
            }
        }
        transparentPhoto = (LinearLayout) findViewById(R.id.ll_frame_transparent_photo);
        transparentFrameText = (TextView) findViewById(R.id.txt_frame_transparent_frame);
        SeekBar skbFore = (SeekBar) findViewById(R.id.skb_pip_foreground);
        skbFore.setOnSeekBarChangeListener(seekBarListener);
        BitmapUtils.tintSeekBar(this, skbFore);

        SeekBar skbPipBackground = (SeekBar) findViewById(R.id.skb_pip_background);
        skbPipBackground.setOnSeekBarChangeListener(seekBarListener);
        BitmapUtils.tintSeekBar(this, skbPipBackground);

        SeekBar skbPipBlur = (SeekBar) findViewById(R.id.pip_blur_seek_bar);
        skbPipBlur.setOnSeekBarChangeListener(seekBarListener);
        BitmapUtils.tintSeekBar(this, skbPipBlur);

        editState = new EditState();
        // Called on the UI thread, runOnUiThread runs the block immediately, so the shop and
        // full-adjust fragments exist before the code below can open tools.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initShopFragment();
                openFullFragment();
            }
        });

        // Launch flags are checked in this order when no sticker is named: motion, then PIP, then
        // glitch, then frame type.
        boolean openMotion = bundle.getBoolean("openMotion", false);
        boolean openPip = bundle.getBoolean("openPIP", false);
        boolean openGlitch = bundle.getBoolean("openGlitch", false);

        String pattern = bundle.getString("selectedSticker", null);

        if (pattern == null || pattern.equals("")) {
            if (openMotion) {
                openMotionTool();
            } else if (openPip) {
                openPipTool();
            } else if (openGlitch) {
                findViewById(R.id.button_pip_glitch).setVisibility(View.VISIBLE);
                openGlitchTool();
            } else {
                int type = bundle.getInt("selectedFrameType", -1);
                bundle.getString("selectedPackFrame", null);

                // Inside this branch type is 0, so fromFrameRes becomes -2, and the image in
                // temp.png is added as a sticker on top of the photo.
                if (type == 0) {
                    resetPatternSelection(bundle.getInt("selectedFrameRes", 0));
                    openOverlayTab();

                    if (type == 1) {
                        fromFrameRes = -1;
                    } else if (type == 0) {
                        fromFrameRes = -2;
                    }

                    try (InputStream in = openFileInput("temp.png")) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        StickerItem stickerItem = new StickerItem();
                        stickerItem.setBitmap(bitmap);
                        stickerItem.setType(3);
                        onStickerClick(stickerItem, 0);
                        currentSticker.initialize();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (type == 2) {
                    // Type 2 only opens the overlay tab; type -2 collapses the tools and shows the
                    // photo without a frame.
                    openOverlayTab();
                } else if (type == -2) {
                    showToolPage(8);
                    setTransparentMode(true);
                } else {
                    resetPatternSelection(0);
                    openOverlayTab();
                }
            }
        } else if (pattern.equals("_default_overlay")) {
            // "_default_overlay" opens the overlay page and, when the passed position is valid,
            // applies that overlay filter and scrolls to it.
            showToolPage(0);

            if (overlayAdapter != null) {
                int pos = bundle.getInt("selectedStickerPos", -1);
                if (pos >= 0 && NativeAdStore.nativeAds != null && NativeAdStore.nativeAds.size() > pos) {
                    StickerItem item = NativeAdStore.nativeAds.get(pos);
                    frameOverlayFragment.setLockState(true, item.itemId);
                    frameOverlayFragment.runFilterTask();
                    overlayAdapter.setSelectedIndex(pos);
                    if (overlayLayoutManager != null)
                        overlayLayoutManager.scrollToPosition(pos);
                }
            }
        } else {
            showToolPage(8);
            setTransparentMode(true);
        }
        // Runs after the branch above, so with a frame cache present the overlay tab is opened
        // whatever the launch extras chose.
        if (NativeAdStore.nativeAdCache == null)
            setTransparentMode(true);
        else
            openOverlayTab();

        // On large screens the footer scrolls right by the width of one footer child after 500 ms
        // and back to the left edge after 1.5 s.
        if (DeviceUtils.isLargeScreen(this)) {
            final LinearLayout scrollFrameContainer = (LinearLayout) findViewById(R.id.square_footer_inner_container);
            footerScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerScroll.scrollTo(scrollFrameContainer.getChildAt(frameOverlayVisible ? 0 : 1).getMeasuredWidth(), 0);
                }
            }, 500);
            footerScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerScroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                }
            }, 1500);
        }
        // Creates the processors and the hair-colour list last, once baseBitmap is final.
        initHairColorList();
        if (openPip) {
            findViewById(R.id.button_pip_pip).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recycles the bitmaps the activity holds before teardown; drawContent checks isRecycled, so a
     * late draw skips them.
     */
    @Override
    public void onDestroy() {
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        maskBitmap = null;
        if (frameBitmap != null) {
            frameBitmap.recycle();
        }
        frameBitmap = null;
        if (baseBitmap != null) {
            baseBitmap.recycle();
        }
        baseBitmap = null;
        if (effectBitmap != null) {
            effectBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * Swaps the sticker option panels and forwards eraser and skew actions. Most branches
     * dereference selectedSticker, stickerEraser or skewSticker and expect the matching editor to
     * be open.
     */
    public void onEditStickerBtnClick(View view) {
        switch (view.getId()) {
            case R.id.apply_skew:
                hideSkewEditor(true);
                break;
            case R.id.btn_blur_sticker_done:
                stickerOptionsLayout.setVisibility(View.VISIBLE);
                blurOptionsLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_eraser_mode:
                // The current flag is passed first and then flipped, so the label and icon name
                // the mode that has just been applied; the first press applies restore and shows
                // "restore".
                stickerEraser.setIsRestore(isRestoreMode);
                if (isRestoreMode) {
                    isRestoreMode = false;
                    ((Button) findViewById(R.id.btn_eraser_mode)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_restore_white_24dp, 0, 0);
                    ((Button) findViewById(R.id.btn_eraser_mode)).setText(getText(R.string.label_restore));
                } else {
                    isRestoreMode = true;
                    ((Button) findViewById(R.id.btn_eraser_mode)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eraser_nomal, 0, 0);
                    ((Button) findViewById(R.id.btn_eraser_mode)).setText(getText(R.string.label_eraser));
                }
                break;
            case R.id.btn_eraser_redo:
                stickerEraser.redo();
                break;
            case R.id.btn_eraser_sticker_done:
                hideEraserEditor(true);
                break;
            case R.id.btn_eraser_undo:
                stickerEraser.undo();
                break;
            case R.id.btn_focal_zoom_sticker_done:
                stickerOptionsLayout.setVisibility(View.VISIBLE);
                focalZoomLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_frame_hair_color:
                stickerOptionsLayout.setVisibility(View.GONE);
                hairColorLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_frame_hair_color_back:
                stickerOptionsLayout.setVisibility(View.VISIBLE);
                hairColorLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_motion_blur_sticker_done:
                stickerOptionsLayout.setVisibility(View.VISIBLE);
                motionBlurLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_sticker_blur:
                stickerOptionsLayout.setVisibility(View.GONE);
                blurOptionsLayout.setVisibility(View.VISIBLE);
                // Sets the bar from the sticker's radius with the inverse of the conversion in
                // seekBarListener.
                stickerBlurBar.setProgress(BitmapUtils.radiusToProgress(selectedSticker.getBlurSticker()));
                break;
            case R.id.btn_sticker_eraser:
                startStickerEraser();
                break;
            case R.id.btn_sticker_eraser_hardness:
                EraserSettingsDialog.show(this, EraserSettingsDialog.SettingType.HARDNESS, (int) stickerEraser.getBlurRadius(), new EraserSettingsDialog.ValueListener() {
                    @Override
                    public void onValueChanged(int newValue) {
                        stickerEraser.setBlurRadius(newValue);
                    }
                });
                break;
            case R.id.btn_sticker_eraser_size:
                EraserSettingsDialog.show(this, EraserSettingsDialog.SettingType.SIZE, (int) stickerEraser.getStrokeWidth(), new EraserSettingsDialog.ValueListener() {
                    @Override
                    public void onValueChanged(int newValue) {
                        stickerEraser.setStrokeWidth(newValue);
                    }
                });
                break;
            case R.id.btn_sticker_focal_zoom:
                stickerOptionsLayout.setVisibility(View.GONE);
                focalZoomLayout.setVisibility(View.VISIBLE);
                focalZoomHorizontalBar.setProgress(selectedSticker.getFocalZoomHorizontal());
                focalZoomVerticalBar.setProgress(selectedSticker.getFocalZoomVertical());
                break;
            case R.id.btn_sticker_motion_blur:
                stickerOptionsLayout.setVisibility(View.GONE);
                motionBlurLayout.setVisibility(View.VISIBLE);
                // The current motion values load into the bars before any are applied, so opening
                // the panel does not change the sticker.
                int distance = (int) selectedSticker.getMotionBlurDistance();
                motionDistanceBar.setProgress(distance);
                motionDistanceBar.setMax(100);
                // The stored angle is in degrees; the bar's 0–100 maps to 0–360.
                int angle = Math.round(selectedSticker.getMotionBlurAngle() / 3.6f);
                motionAngleBar.setProgress(angle);
                motionAngleBar.setMax(100);
                break;
            case R.id.btn_sticker_skew:
                startSkewSticker();
                break;
            case R.id.btn_sticker_transparent:
                stickerOptionsLayout.setVisibility(View.GONE);
                transparentOptionsLayout.setVisibility(View.VISIBLE);
                // Bar progress and sticker alpha share the same 0–255 scale.
                stickerOpacityBar.setProgress(selectedSticker.getBitmapAlpha());
                break;
            case R.id.btn_transparent_sticker_done:
                stickerOptionsLayout.setVisibility(View.VISIBLE);
                transparentOptionsLayout.setVisibility(View.GONE);
                break;
            case R.id.resetSkew:
                skewSticker.reset();
                break;
            default:
                break;
        }
    }

    /**
     * Result handling is delegated to PermissionHelper, which owns the request codes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Re-finds the containers and helpers in case onCreate left them unset, then restores
     * text-editing state from the bundle.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (textEditHelper == null) {
            textEditHelper = new TextEditHelper();
        }
        if (stickerHelper == null) {
            stickerHelper = new StickerSelectionHelper();
        }
        if (stickerContainer == null) {
            stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
        }
        if (watermarkContainer == null) {
            watermarkContainer = (FrameLayout) findViewById(R.id.watermark_view_container);
            watermarkContainer.bringToFront();
        }
        if (textEditHelper != null) {
            textEditHelper.restoreState(activity, savedInstanceState, stickerContainer, TEXT_FRAGMENT_CONTAINER, null);
        }
    }

    /**
     * Text state is written before the superclass saves the view hierarchy.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (textEditHelper != null) {
            textEditHelper.saveState(outState, stickerContainer, null);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Cancels a running task when the activity leaves the foreground.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (runningTask != null) {
            runningTask.cancel(true);
        }
    }

    /**
     * Hides the sticker edit layer and its options, restores the save icon and header, then bakes
     * the stickers into the photo asynchronously.
     */
    public final void finishEditing() {
        // Brings the footer back after showWatermarkPanel pushed it down.
        hideFooter();
        stickerEditLayer.setVisibility(View.GONE);
        stickerOptionsLayout.setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.button_save_pip_image))
                .setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_save));
        ((TextViewMainFont) findViewById(R.id.textView_header)).setText("Editor");
        // Flattening runs off the UI thread; SaveTempTask's onPostExecute swaps in the flattened
        // photo.
        new SaveTempTask().execute();
    }

    /**
     * Walks backwards so removing a child does not shift the indices still to be visited. Text
     * stickers and other non-StickerView children stay.
     */
    public final void removeStickerViews() {
        for (int i = stickerContainer.getChildCount() - 1; i >= 0; i--) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof StickerView) {
                stickerContainer.removeView(view);
            }
        }
    }

    /**
     * Rebuilds the watermark over the photo rather than a frame.
     */
    public final void setupWaterMarkView() {
        setupWaterMark(baseBitmap);
    }

    /**
     * Marks the overlay button as the open tool, so a later press on it collapses the page.
     */
    public final void openOverlayTab() {
        currentToolId = R.id.button_frame_overlay;
        showToolPage(0);
    }

    public final void openMotionTool() {
        showToolPage(8);
        currentToolId = -1;
        openMotionFragment();
    }

    /**
     * A new callback is created on each call and set on the fragment whether it is reused or new,
     * so results go to the current activity.
     */
    public final void openGlitchTool() {
        MotionFragment.EffectCallback listener = new MotionFragment.EffectCallback() {
            @Override
            public void onCancel() {
                getSupportFragmentManager().beginTransaction().remove(glitchFragment).commit();
            }

            @Override
            public void onApply(Bitmap resultBitmap) {
                editorView.setBaseBitmap(resultBitmap);
                getSupportFragmentManager().beginTransaction().remove(glitchFragment).commit();
                setupWaterMarkView();
            }
        };

        findViewById(R.id.motion_fragment_container).bringToFront();

        glitchFragment = (GlitchFragment) getSupportFragmentManager().findFragmentByTag("glitch_fragment");

        if (glitchFragment == null) {
            glitchFragment = new GlitchFragment();
            if (previewBitmap != null && !previewBitmap.isRecycled() && (previewMode == 0 || previewMode == 2)) {
                glitchFragment.setSourceBitmap(previewBitmap);
            } else {
                glitchFragment.setSourceBitmap(baseBitmap);
            }
            glitchFragment.setCallback(listener);
            glitchFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, glitchFragment,
                    "glitch_fragment").commitAllowingStateLoss();
        } else {
            glitchFragment.setCallback(listener);
            if (previewBitmap != null && !previewBitmap.isRecycled() && (previewMode == 0 || previewMode == 2)) {
                glitchFragment.setSourceBitmap(previewBitmap);
            } else {
                glitchFragment.setSourceBitmap(baseBitmap);
            }
        }
    }

    /**
     * Same flow as openGlitchTool for the PIP fragment under the "pip_fragment" tag; the tool
     * pages collapse first.
     */
    public final void openPipTool() {
        showToolPage(8);
        currentToolId = -1;
        MotionFragment.EffectCallback listener = new MotionFragment.EffectCallback() {
            @Override
            public void onCancel() {
                getSupportFragmentManager().beginTransaction().remove(pipFragment).commit();
            }

            @Override
            public void onApply(Bitmap resultBitmap) {
                editorView.setBaseBitmap(resultBitmap);
                getSupportFragmentManager().beginTransaction().remove(pipFragment).commit();
                setupWaterMarkView();
            }
        };

        findViewById(R.id.motion_fragment_container).bringToFront();

        pipFragment = (PipFragment) getSupportFragmentManager().findFragmentByTag("pip_fragment");

        if (pipFragment == null) {
            pipFragment = new PipFragment();
            if (previewBitmap != null && !previewBitmap.isRecycled() && (previewMode == 0 || previewMode == 2)) {
                pipFragment.setSourceBitmap(previewBitmap);
            } else {
                pipFragment.setSourceBitmap(baseBitmap);
            }
            pipFragment.setCallback(listener);
            pipFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, pipFragment,
                    "pip_fragment").commitAllowingStateLoss();
        } else {
            pipFragment.setCallback(listener);
            if (previewBitmap != null && !previewBitmap.isRecycled() && (previewMode == 0 || previewMode == 2)) {
                pipFragment.setSourceBitmap(previewBitmap);
            } else {
                pipFragment.setSourceBitmap(baseBitmap);
            }
        }
    }

    /**
     * Does nothing when there is no sticker or the colour list has not been built yet.
     */
    public final void syncHairColorIndex() {
        if (selectedSticker != null && hairColorAdapter != null) {
            hairColorAdapter.setSelectedIndex(selectedSticker.getColorStickerIndex());
        }
    }

    /**
     * Jumps the footer to its hidden offset and then animates it back to 0 over 200 ms, so it
     * slides in from below; the flipper animates back in parallel.
     */
    public final void hideFooter() {
        footerScroll.animate().translationY(footerScroll.getHeight()).setDuration(0).start();
        footerScroll.animate().translationY(0).setDuration(200).start();
        toolFlipper.animate().translationY(0).setDuration(200).start();
    }

    /**
     * Flattens the canvas and stickers into temp.png on a worker thread, then reloads the result
     * as the photo and removes the now-redundant sticker views. A loading dialog is shown for the
     * duration.
     */
    public class SaveTempTask extends AsyncTask<Void, Void, String> {
        public AlertDialog loadingDialog;
        public LottieAnimationView loadingView;

        @Override
        public String doInBackground(Void... voids) {
            // The image is written to temp.png; onPostExecute reads it back, so nothing is
            // returned.
            editorView.saveTempImage();
            return null;
        }

        @Override
        public void onPostExecute(String path) {
            super.onPostExecute(path);

            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingView.cancelAnimation();
            }

            // Reapplies the frame that sticker mode removed, using the index saved by
            // myClickHandler.
            if (overlayAdapter != null && savedFrameIndex >= 0) {
                StickerItem item = overlayAdapter.getItem(savedFrameIndex);
                applyFrameResource(savedFrameIndex, item.itemId);
            }
            if (waterMarkView != null)
                waterMarkView.setHidden(false);
            // When the file cannot be read, the stickers stay as views and the photo is unchanged.
            try (InputStream in = getApplicationContext().openFileInput("temp.png")) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // The reloaded image already contains every StickerView, so they are removed and
                // no sticker is drawn twice.
                editorView.setBaseBitmap(bitmap);
                removeStickerViews();
                currentSticker = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelable, but the task keeps running if the user dismisses it.
            AlertDialog.Builder loadingDialogBuilder = new AlertDialog.Builder(FrameEditorActivity.this);
            View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog_loading, null);
            loadingDialogBuilder.setView(dialogView);
            loadingView = (LottieAnimationView) dialogView.findViewById(R.id.animation_view);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setAnimation("loading.json");
            loadingView.playAnimation();
            loadingDialogBuilder.setCancelable(true);
            loadingDialog = loadingDialogBuilder.create();
            loadingDialog.show();
            loadingDialog.getWindow().setBackgroundDrawable(null);
        }
    }

    /**
     * Exports the canvas to external storage on a worker thread, then acts on the action code:
     * save-quit shows a toast and closes, share sends the file to one fixed app package, and
     * save-normal opens the share screen after an ad.
     */
    public class SaveAndShareTask extends AsyncTaskBase<Object, Object, Object> {
        public AlertDialog loadingDialog;
        public LottieAnimationView loadingView;
        public int action = 0;
        public String savedPath = null;

        @Override
        public Object doInBackground(Object... params) {
            if (params != null) {
                // The first parameter must be an Integer action code; without parameters, action
                // stays 0 and only the media scan runs after a successful export.
                action = (Integer) params[0];
            }
            // exportToFile returns null when writing fails, and onPostExecute reports that.
            savedPath = editorView.exportToFile();
            return null;
        }

        @Override
        public void onPostExecute(Object object) {
            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingView.cancelAnimation();
            }
            // A failed export shows an error and skips the actions and the media scan.
            if (savedPath == null) {
                Toast.makeText(appContext, getString(R.string.save_image_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            if (action == ACTION_SAVE_QUIT) {
                super.onPostExecute(object);
                Toast toast = Toast.makeText(appContext, String.format(getString(R.string.save_image_message), getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                // The file is scanned here, and again by the unconditional scan below, before the
                // activity closes.
                new MediaScanHelper(getApplicationContext(), new File(savedPath), null);
                finish();
            } else if (action == ACTION_SHARE) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Lets the receiving app read the content URI from
                        // BitmapUtils.getUriForFile.
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, BitmapUtils.getUriForFile(FrameEditorActivity.this, new File(savedPath), false));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(appContext, getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    showAdThenShare(savedPath);
                }
            } else if (action == ACTION_SAVE_NORMAL) {
                showAdThenShare(savedPath);
            }

            // Runs for every successful export, so the file appears in the media store.
            new MediaScanHelper(getApplicationContext(), new File(savedPath), null);
        }

        @Override
        public void onPreExecute() {
            AlertDialog.Builder loadingDialogBuilder = new AlertDialog.Builder(FrameEditorActivity.this);
            View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog_loading, null);
            loadingDialogBuilder.setView(dialogView);
            loadingView = (LottieAnimationView) dialogView.findViewById(R.id.animation_view);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setAnimation("loading.json");
            loadingView.playAnimation();
            loadingDialogBuilder.setCancelable(true);
            loadingDialog = loadingDialogBuilder.create();
            loadingDialog.show();
            loadingDialog.getWindow().setBackgroundDrawable(null);
        }
    }

    /**
     * Draws the photo, frame and guides in screen coordinates and owns the photo transform:
     * resetTransform lays things out, and drag, pinch, rotation and applyTransform change
     * baseMatrix. Activity fields hold the bitmaps and matrices, and each change re-syncs the
     * decorations through updateStickerMatrices.
     */
    public class EditorCanvasView extends View {
        // Transform modes accepted by applyTransform
        private static final int TRANSFORM_TYPE_RESET = 0;
        /**
         * FIT refits the photo to the mask's size, so it needs maskBitmap.
         */
        private static final int TRANSFORM_TYPE_FIT = 1;
        private static final int TRANSFORM_TYPE_ROTATE_RIGHT = 2;
        private static final int TRANSFORM_TYPE_ROTATE_LEFT = 3;
        private static final int TRANSFORM_TYPE_FLIP_HORIZONTAL = 4;
        private static final int TRANSFORM_TYPE_FLIP_VERTICAL = 5;

        /**
         * Vertical space left for the image after padding, banner, header and footer;
         * resetTransform recomputes it.
         */
        public float visibleHeight;
        /**
         * Scale of the photo fit, copied into the watermark view when setupWaterMark builds it.
         */
        public float fitScale;
        public float offsetY;
        public float offsetX;
        public float lastTouchX;
        public float lastTouchY;
        public float imageOffsetX;
        public float imageOffsetY;
        public float maxHeight;
        public float maxWidth;
        /**
         * Scale that maps the layout bitmap (frame if present, otherwise photo) to screen;
         * frameMatrix and maskMatrix both use it.
         */
        public float baseScale;
        /**
         * In dp; export converts it with dpToPx, so 1280 becomes 3840 px at density 3, the long
         * side of the output.
         */
        public int maxExportSize = 1280;
        public RectF imageRect = new RectF();
        public RectF originalRect = new RectF();
        public int activePointerId = MotionEvent.INVALID_POINTER_ID;
        public RectF frameBounds = new RectF();
        public Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        /**
         * Reused by getMappedCenter so pinches do not allocate.
         */
        public float[] mappedCenterPoints = new float[2];
        public RectF frameRect = new RectF();
        /**
         * Set on each ACTION_DOWN; drags that start outside the frame bounds are ignored.
         */
        public boolean touchOutsideFrame = true;
        public Paint blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] tmpPoints = new float[2];
        public PointF rotationCenter = new PointF();
        public Path verticalOut = new Path();
        public Path horizontalOut = new Path();
        public boolean isGuideVisible = false;
        public RectF bitmapRect = new RectF();
        public float lastAngle = 0.0F;
        /**
         * Degrees within which a rotation counts as lined up with a right angle.
         */
        public float snapThreshold = 4.0F;
        /**
         * Each event rotates the photo by lastAngle − angle about its mapped centre. The guide
         * shows when the predicted angle is within 4° of 0, ±90 or ±180. Example: rotation 88,
         * lastAngle 10, angle 12 give 88 − 10 + 12 = 90, so the guide shows and the photo turns by
         * −2°.
         */
        public RotationDetector.RotationListener rotationListener = new RotationDetector.RotationListener() {
            @Override
            public void onRotation(RotationDetector rotationDetector) {
                float angle = rotationDetector.getAngle();
                float rotation = getRotationDegrees(baseMatrix);

                // At an exact right angle, a change under the threshold shows the guide and skips
                // the rotation without updating lastAngle. The photo stays put until the gesture
                // has moved 4° or more from the last applied angle.
                if (rotation == 0 || rotation == 90 || rotation == 180 || rotation == -180 || rotation == -90) {
                    if (Math.abs(lastAngle - angle) < snapThreshold) {
                        isGuideVisible = true;
                        return;
                    }
                }
                if (Math.abs(rotation - lastAngle + angle) < snapThreshold) {
                    isGuideVisible = true;
                } else if (Math.abs(90 - (rotation - lastAngle + angle)) < snapThreshold) {
                    isGuideVisible = true;
                } else if (Math.abs(180 - (rotation - lastAngle + angle)) < snapThreshold) {
                    isGuideVisible = true;
                } else if (Math.abs(-180 - (rotation - lastAngle + angle)) < snapThreshold) {
                    isGuideVisible = true;
                } else if (Math.abs(-90 - (rotation - lastAngle + angle)) < snapThreshold) {
                    isGuideVisible = true;
                } else {
                    isGuideVisible = false;
                }

                PointF rotateCenter = getCenterPoint();
                baseMatrix.postRotate(lastAngle - angle, rotateCenter.x, rotateCenter.y);
                lastAngle = angle;
                invalidate();
            }
        };
        public Paint guidePaint = new Paint();
        /**
         * Sum of the quarter turns since the last reset; applyTransform undoes it on the current
         * sticker before a reset.
         */
        public int totalRotation = 0;
        public Path verticalGuidePath = new Path();
        public Path horizontalGuidePath = new Path();
        /**
         * Width the photo is fitted to in width-fit mode; it is reset to screenWidth on each
         * layout.
         */
        public float targetWidth;
        public ScaleGestureDetector scaleDetector;
        public float imageWidth;
        public float imageHeight;
        public RotationDetector rotationDetector;

        /**
         * Depends on screenWidth, screenHeight, adBannerHeight and a non-null baseBitmap, so
         * onCreate creates it only after those are set. resetTransform creates baseMatrix,
         * frameMatrix and maskMatrix, which drawContent needs before the first draw.
         */
        public EditorCanvasView(Context context) {
            super(context);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            targetWidth = screenWidth;
            updateFrameSize();
            resetTransform();
            scaleDetector = new ScaleGestureDetector(context, new PinchScaleListener());
            imageWidth = baseBitmap.getWidth();
            imageHeight = baseBitmap.getHeight();
            rotationDetector = new RotationDetector(rotationListener);
            bitmapRect.set(0, 0, imageWidth, imageHeight);
            // The guide dashes are 1/40 of the screen width long with a stroke of a sixth of that:
            // a 1080 px screen gives 27 px dashes and a 4.5 px stroke. The fallbacks apply when
            // the screen width is 0.
            float diameter = screenWidth / 40f;
            if (diameter <= 0.0f) {
                diameter = 5;
            }
            float strokeWidth = diameter / 6f;
            if (strokeWidth <= 0.0f) {
                strokeWidth = 5;
            }
            guidePaint.setStrokeWidth(strokeWidth);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{diameter, diameter}, 0));
            guidePaint.setStyle(Paint.Style.STROKE);
            updateGuides();
        }

        /**
         * Reads the angle from the matrix entries and rounds it to whole degrees, so the rotation
         * listener can compare it with 90 exactly. For postRotate(30) the entries give atan2(−0.5,
         * 0.866), that is −30, so the sign is opposite to the rotate argument.
         */
        public float getRotationDegrees(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            return (float) Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));
        }

        /**
         * imageRect becomes the photo's on-screen bounds and originalRect its raw size;
         * decorations then follow the new matrix.
         */
        public final void refreshBounds() {
            imageRect.set(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
            baseMatrix.mapRect(imageRect);
            originalRect.set(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
            updateStickerMatrices(getCombinedMatrix());
        }

        /**
         * Rotations and flips pivot on the photo's mapped centre. The watermark turns with the
         * photo, and currentSticker gets the opposite quarter turn. Every mode ends by re-syncing
         * the decorations and redrawing.
         */
        public void applyTransform(int mode) {
            PointF center = getCenterPoint();

            if (mode == TRANSFORM_TYPE_RESET) {
                // Undoes the sticker's accumulated counter-rotation before resetTransform sets
                // totalRotation back to 0; after that the amount would be lost.
                if (currentSticker != null) {
                    currentSticker.rotate(-totalRotation);
                }
                resetTransform();
                // waterMarkView must exist here; setupWaterMarkView creates it in onCreate.
                waterMarkView.reset();
            } else if (mode == TRANSFORM_TYPE_FIT) {
                fitMatrixToView(baseMatrix, maskBitmap.getWidth(), maskBitmap.getHeight());
            } else if (mode == TRANSFORM_TYPE_ROTATE_LEFT) {
                totalRotation -= 90;
                baseMatrix.postRotate(-90, center.x, center.y);
                waterMarkView.rotate(-90, center.x, center.y);
                if (currentSticker != null) {
                    currentSticker.rotate(90);
                }
            } else if (mode == TRANSFORM_TYPE_ROTATE_RIGHT) {
                totalRotation += 90;
                baseMatrix.postRotate(90, center.x, center.y);
                waterMarkView.rotate(90, center.x, center.y);
                if (currentSticker != null) {
                    currentSticker.rotate(-90);
                }
            } else if (mode == TRANSFORM_TYPE_FLIP_HORIZONTAL) {
                baseMatrix.postScale(-1, 1, center.x, center.y);
                if (currentSticker != null) {
                    currentSticker.flip();
                }
            } else if (mode == TRANSFORM_TYPE_FLIP_VERTICAL) {
                baseMatrix.postScale(1, -1, center.x, center.y);
                if (currentSticker != null) {
                    currentSticker.flip();
                }
            }

            updateStickerMatrices(getCombinedMatrix());
            postInvalidate();
        }

        /**
         * right and bottom are clamped to the image, while left and top are used as given. A crop
         * with zero or negative width or height does nothing. Example: right 1200 on a 1000 px
         * wide photo becomes 1000, and left 200 gives a width of 800.
         */
        public void cropImage(int left, int top, int right, int bottom) {
            Bitmap bm = baseBitmap;
            if (right > imageWidth)
                right = (int) imageWidth;
            if (bottom > imageHeight)
                bottom = (int) imageHeight;
            int width = right - left;
            if (width > 0) {
                int height = bottom - top;
                if (height > 0) {
                    baseBitmap = Bitmap.createBitmap(bm, left, top, width, height);
                    frameOverlayFragment.setSourceBitmap(baseBitmap);
                    frameOverlayFragment.runFilterTask();
                    // Bitmap.createBitmap can hand back the source itself for a full-size crop, so
                    // the old bitmap is recycled only when a new one was made.
                    if (bm != baseBitmap)
                        bm.recycle();
                    imageHeight = baseBitmap.getHeight();
                    imageWidth = baseBitmap.getWidth();

                    bitmapRect.set(0, 0, imageWidth, imageHeight);
                    updateFrameSize();
                    updateGuides();
                    // The reset re-fits the new size and re-syncs the watermark and decorations.
                    applyTransform(TRANSFORM_TYPE_RESET);
                }
            }
        }

        /**
         * Drawing order matters here. With a frame, the mask is drawn into a separate layer
         * through blendPaint, and the photo is drawn on top of it through maskPaint (SRC_IN).
         * Photo pixels therefore survive only where the mask has alpha, and blendPaint's alpha
         * fades them together. restoreToCount then composites the layer, and the frame artwork
         * goes over it through frameMatrix. Without the layer, SRC_IN would combine with
         * whatever the canvas already holds. Without a frame, the photo is drawn straight through
         * foregroundPaint. exportToFile and saveTempImage call this too, so any change here shows
         * up in saved images.
         */
        public final void drawContent(Canvas canvas) {
            if (selectedFrameIndex != -1) {
                // The layer is bounded by the full screen rectangle in the canvas's current
                // coordinates.
                frameRect.set(0, 0, screenWidth, screenHeight);
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    int sc = canvas.saveLayer(frameRect, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(maskBitmap, maskMatrix, blendPaint);
                    if (baseBitmap != null && !baseBitmap.isRecycled()) {
                        canvas.drawBitmap(
                                previewBitmap != null && !previewBitmap.isRecycled() && (previewMode == 0 || previewMode == 2) ?
                                        previewBitmap : baseBitmap, baseMatrix, maskPaint);
                    }
                    canvas.restoreToCount(sc);
                }
                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    canvas.drawBitmap(frameBitmap, frameMatrix, foregroundPaint);
                }
            } else {
                if (baseBitmap != null && !baseBitmap.isRecycled()) {
                    canvas.drawBitmap(
                            previewBitmap != null && !previewBitmap.isRecycled() && (previewMode == 0 || previewMode == 2) ?
                                    previewBitmap : baseBitmap, baseMatrix, foregroundPaint);
                }
            }

            // The guides are in photo pixels and go through baseMatrix so they follow the photo.
            // Export also calls this method, so the guides are drawn there while isGuideVisible is
            // true.
            if (isGuideVisible) {
                verticalGuidePath.transform(baseMatrix, verticalOut);
                horizontalGuidePath.transform(baseMatrix, horizontalOut);
                canvas.drawPath(verticalOut, guidePaint);
                canvas.drawPath(horizontalOut, guidePaint);
            }
        }

        /**
         * Cover fit: the larger ratio is used so the bitmap fills the area, and the overflow is
         * centred. Example: a 1080 × 1500 area and a 1000 × 1000 bitmap give scale 1.5, and the
         * 1500 px width is shifted 210 px left of imageOffsetX.
         */
        public void fitMatrixToView(Matrix matrix, float bitmapWidth, float bitmapHeight) {
            matrix.reset();
            float scale = Math.max(maxWidth / bitmapWidth, maxHeight / bitmapHeight);
            float translateX = imageOffsetX + (maxWidth - bitmapWidth * scale) / 2F;
            float translateY = imageOffsetY + (maxHeight - bitmapHeight * scale) / 2F;
            matrix.postScale(scale, scale);
            matrix.postTranslate(translateX, translateY);
        }

        /**
         * Stores a copy, so later changes to the fragment's state object do not affect the editor.
         */
        public void setEditState(EditState state) {
            editState = new EditState(state);
        }

        // True when the bitmap, scaled to the target width, fits within the visible height
        public boolean isFitByWidth(Bitmap bitmap) {
            // Example: targetWidth 1080 and a 1000x800 bitmap give scale 1.08; a height of 864
            // against visibleHeight 1510 returns true.
            float scale = targetWidth / bitmap.getWidth();
            return visibleHeight >= bitmap.getHeight() * scale;
        }

        /**
         * Maps the photo's centre through baseMatrix. The returned PointF is shared and
         * overwritten on the next call, so callers must read it right away.
         */
        public PointF getCenterPoint() {
            if (rotationCenter == null) {
                rotationCenter = new PointF();
            }
            if (tmpPoints == null) {
                tmpPoints = new float[2];
            }
            tmpPoints[0] = imageWidth / 2f;
            tmpPoints[1] = imageHeight / 2f;
            baseMatrix.mapPoints(tmpPoints);
            rotationCenter.set(tmpPoints[0], tmpPoints[1]);
            return rotationCenter;
        }

        /**
         * The bitmap must not be null. The previous photo is not recycled, the overlay filter
         * reruns on the new source, and the RESET discards any rotation, flip, pan or zoom.
         */
        public void setBaseBitmap(Bitmap bitmap) {
            baseBitmap = bitmap;
            frameOverlayFragment.setSourceBitmap(baseBitmap);
            frameOverlayFragment.runFilterTask();
            imageHeight = baseBitmap.getHeight();
            imageWidth = baseBitmap.getWidth();
            updateGuides();
            applyTransform(TRANSFORM_TYPE_RESET);
        }

        /**
         * Reads maskBitmap and maskMatrix, so it must not be called without a frame. The array is
         * reused to avoid allocating on every gesture event.
         */
        public float[] getMappedCenter() {
            mappedCenterPoints[0] = maskBitmap.getWidth() / 2f;
            mappedCenterPoints[1] = maskBitmap.getHeight() / 2f;
            maskMatrix.mapPoints(mappedCenterPoints);
            return mappedCenterPoints;
        }

        public float getImageOffsetX() {
            return imageOffsetX;
        }

        public float getImageOffsetY() {
            return imageOffsetY;
        }

        /**
         * Renders the visible composition to a new bitmap whose long side is exportSize. Example
         * at density 2: exportSize 2560, and a 1000 × 800 photo width-fit at 1.08 covers 1080 ×
         * 864 on screen, so exportScale is 2560/1080 and the output is 2560 × 2048. Returns the
         * file path, or null on a write failure.
         */
        public final String exportToFile() {
            int exportSize = BitmapUtils.dpToPx(appContext, maxExportSize);
            float translateX;
            float translateY;
            float exportScale;
            Bitmap dest;
            Canvas destCanvas;
            Matrix m;
            if (selectedFrameIndex == -1) {
                float squareW = baseBitmap.getWidth();
                float squareH = baseBitmap.getHeight();
                float scale;
                if (isFitByWidth(baseBitmap)) {
                    scale = targetWidth / baseBitmap.getWidth();
                    // updateFrameSize sets maxWidth to screenWidth, so this offset is 0.
                    translateX = (int) ((screenWidth - maxWidth) / 2);
                } else {
                    scale = visibleHeight / baseBitmap.getHeight();
                    translateX = screenWidth / 2f - baseBitmap.getWidth() * scale / 2;
                }
                translateY = (screenHeight + adBannerHeight) / 2f - baseBitmap.getHeight() * scale / 2;
                int w = (int) (squareW * scale);
                int h = (int) (squareH * scale);
                exportScale = (float) exportSize / Math.max(h, w);
                int scaledW = (int) (w * exportScale);
                int scaledH = (int) (h * exportScale);
                // Bitmap.createBitmap rejects zero sizes, so a dimension that rounds to 0 falls
                // back to the unscaled size.
                dest = Bitmap.createBitmap(scaledW > 0 ? scaledW : w, scaledH > 0 ? scaledH : h, Bitmap.Config.ARGB_8888);
                destCanvas = new Canvas(dest);
                m = new Matrix();
            } else {
                // With a frame, the output covers the frame's on-screen rectangle that
                // resetTransform placed at imageOffsetX and imageOffsetY.
                translateX = imageOffsetX;
                translateY = imageOffsetY;
                float squareW = frameBitmap.getWidth();
                float squareH = frameBitmap.getHeight();
                float scale;
                if (isFitByWidth(frameBitmap)) {
                    scale = Math.min(maxWidth / squareW, maxHeight / squareH);
                } else {
                    scale = baseScale;
                }
                int w = (int) (squareW * scale);
                int h = (int) (squareH * scale);
                exportScale = (float) exportSize / Math.max(h, w);
                int scaledW = (int) (w * exportScale);
                int scaledH = (int) (h * exportScale);
                dest = Bitmap.createBitmap(scaledW > 0 ? scaledW : w, scaledH > 0 ? scaledH : h, Bitmap.Config.ARGB_8888);
                destCanvas = new Canvas(dest);
                m = new Matrix();
            }
            // Shifting by −translate and then scaling maps the image's on-screen rectangle onto
            // the output bitmap.
            m.reset();
            m.postTranslate(-translateX, -translateY);
            m.postScale(exportScale, exportScale);
            destCanvas.setMatrix(m);
            drawContent(destCanvas);
            destCanvas.save();
            boolean withTransparent = false;
            // Each sticker and text item is drawn with its own matrix followed by the same shift
            // and scale, so it lands where it appears on screen. Text in its default state gets
            // only the shift and scale.
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                Matrix matrix = new Matrix();
                View view = stickerContainer.getChildAt(i);
                if (view instanceof StickerView) {
                    StickerView stickerView = (StickerView) view;
                    StickerData sd = stickerView.getStickerData();
                    matrix.set(sd.getMatrix());
                    matrix.postTranslate(-translateX, -translateY);
                    matrix.postScale(exportScale, exportScale);
                    destCanvas.setMatrix(matrix);
                    Bitmap bmp = stickerView.getSavedStickerBitmap();
                    if (bmp != null && !bmp.isRecycled())
                        destCanvas.drawBitmap(bmp, sd.offsetX, sd.offsetY, stickerView.stickerPaint);
                } else if (view instanceof TextSticker) {
                    TextData td = ((TextSticker) view).getTextData();
                    if (!td.isDefault()) {
                        matrix.set(td.getMatrix());
                    }
                    matrix.postTranslate(-translateX, -translateY);
                    matrix.postScale(exportScale, exportScale);
                    destCanvas.setMatrix(matrix);
                    TextEditHelper.drawText(destCanvas, td, screenWidth);
                }
            }
            // restore returns the canvas to the export matrix set before save, so the watermark's
            // screen coordinates are mapped the same way as the photo.
            destCanvas.restore();
            if (waterMarkView != null && !waterMarkView.isEmpty()) {
                destCanvas.drawText(waterMarkView.getWaterMarkText(), waterMarkView.getWaterMarkPositionX(), waterMarkView.getWaterMarkPositionY(), waterMarkView.getWaterMarkTextPaint());
            }
            // Any reduced paint alpha means the output may have transparent pixels, so PNG is
            // chosen over JPEG.
            if (editorView.foregroundPaint.getAlpha() < 255 || editorView.blendPaint.getAlpha() < 255)
                withTransparent = true;

            // The file name is the current time in milliseconds under the configured directory,
            // with an extension that matches the format.
            String path = Environment.getExternalStorageDirectory().toString()
                    + getString(R.string.directory)
                    + System.currentTimeMillis()
                    + (withTransparent ? ".png" : ".jpg");
            new File(path).getParentFile().mkdirs();
            try {
                OutputStream outStream = new FileOutputStream(path);
                if (withTransparent) {
                    dest.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                } else {
                    dest.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                }
                outStream.flush();
                outStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                path = null;
            } catch (IOException e) {
                e.printStackTrace();
                path = null;
            }
            // The output bitmap is recycled even when writing failed, and null is returned then.
            dest.recycle();
            return path;
        }

        /**
         * Same geometry and drawing as exportToFile, but the result goes to the app-private
         * temp.png. The name stays temp.png for either format, and its readers use BitmapFactory,
         * which detects the format from the data. Write errors are only printed, and SaveTempTask
         * then reads whatever temp.png holds.
         */
        public void saveTempImage() {
            int exportSize = BitmapUtils.dpToPx(appContext, maxExportSize);
            float translateX;
            float translateY;
            float exportScale;
            Bitmap dest;
            Canvas destCanvas;
            Matrix m;
            if (selectedFrameIndex == -1) {
                float squareW = baseBitmap.getWidth();
                float squareH = baseBitmap.getHeight();
                float scale;
                if (isFitByWidth(baseBitmap)) {
                    scale = targetWidth / baseBitmap.getWidth();
                    translateX = (int) ((screenWidth - maxWidth) / 2);
                } else {
                    scale = visibleHeight / baseBitmap.getHeight();
                    translateX = screenWidth / 2f - baseBitmap.getWidth() * scale / 2;
                }
                translateY = (screenHeight + adBannerHeight) / 2f - baseBitmap.getHeight() * scale / 2;
                int w = (int) (squareW * scale);
                int h = (int) (squareH * scale);
                exportScale = (float) exportSize / Math.max(h, w);
                int scaledW = (int) (w * exportScale);
                int scaledH = (int) (h * exportScale);
                dest = Bitmap.createBitmap(scaledW > 0 ? scaledW : w, scaledH > 0 ? scaledH : h, Bitmap.Config.ARGB_8888);
                destCanvas = new Canvas(dest);
                m = new Matrix();
            } else {
                translateX = imageOffsetX;
                translateY = imageOffsetY;
                float squareW = frameBitmap.getWidth();
                float squareH = frameBitmap.getHeight();
                float scale;
                if (isFitByWidth(frameBitmap)) {
                    scale = Math.min(maxWidth / squareW, maxHeight / squareH);
                } else {
                    scale = baseScale;
                }
                int w = (int) (squareW * scale);
                int h = (int) (squareH * scale);
                exportScale = (float) exportSize / Math.max(h, w);
                int scaledW = (int) (w * exportScale);
                int scaledH = (int) (h * exportScale);
                dest = Bitmap.createBitmap(scaledW > 0 ? scaledW : w, scaledH > 0 ? scaledH : h, Bitmap.Config.ARGB_8888);
                destCanvas = new Canvas(dest);
                m = new Matrix();
            }
            m.reset();
            m.postTranslate(-translateX, -translateY);
            m.postScale(exportScale, exportScale);
            destCanvas.setMatrix(m);
            drawContent(destCanvas);
            destCanvas.save();
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                Matrix matrix = new Matrix();
                View view = stickerContainer.getChildAt(i);
                if (view instanceof StickerView) {
                    StickerView stickerView = (StickerView) view;
                    StickerData sd = stickerView.getStickerData();
                    matrix.set(sd.getMatrix());
                    matrix.postTranslate(-translateX, -translateY);
                    matrix.postScale(exportScale, exportScale);
                    destCanvas.setMatrix(matrix);
                    Bitmap bmp = stickerView.getSavedStickerBitmap();
                    if (bmp != null && !bmp.isRecycled())
                        destCanvas.drawBitmap(bmp, sd.offsetX, sd.offsetY, stickerView.stickerPaint);
                } else if (view instanceof TextSticker) {
                    TextData td = ((TextSticker) view).getTextData();
                    if (!td.isDefault()) {
                        matrix.set(td.getMatrix());
                    }
                    matrix.postTranslate(-translateX, -translateY);
                    matrix.postScale(exportScale, exportScale);
                    destCanvas.setMatrix(matrix);
                    TextEditHelper.drawText(destCanvas, td, screenWidth);
                }
            }
            destCanvas.restore();
            if (waterMarkView != null && !waterMarkView.isEmpty()) {
                destCanvas.drawText(waterMarkView.getWaterMarkText(), waterMarkView.getWaterMarkPositionX(), waterMarkView.getWaterMarkPositionY(), waterMarkView.getWaterMarkTextPaint());
            }
            boolean withTransparent = editorView.foregroundPaint.getAlpha() < 255 || editorView.blendPaint.getAlpha() < 255;

            try {
                OutputStream outStream = getContext().openFileOutput("temp.png", Context.MODE_PRIVATE);
                if (withTransparent) {
                    dest.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                } else {
                    dest.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                }
                outStream.flush();
                outStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            dest.recycle();
        }

        /**
         * Rebuilds every view matrix from scratch and drops the rotation history. It returns early
         * while baseBitmap is null. baseScale and the image offsets come from the bitmap that
         * defines the layout (the frame if present, otherwise the photo). Then baseMatrix is built
         * for the photo, and frameMatrix and maskMatrix for the frame and mask.
         */
        public void resetTransform() {
            // Constructors and setFrameBitmaps can run this before a photo exists.
            if (baseBitmap == null) return;
            updateFrameSize();
            totalRotation = 0;
            targetWidth = screenWidth;

            float coverWidth;
            Bitmap sizeSource;
            if (maskBitmap == null) {
                coverWidth = baseBitmap.getWidth();
                sizeSource = baseBitmap;
            } else {
                coverWidth = maskBitmap.getWidth();
                sizeSource = maskBitmap;
            }
            float coverHeight = sizeSource.getHeight();
            float bitmapWidth = baseBitmap.getWidth();
            float bitmapHeight = baseBitmap.getHeight();
            // Cover scale of the photo against the layout bitmap. Example: a 1000 × 1000 photo
            // under a 600 × 800 mask gives max(0.6, 0.8) = 0.8.
            float scale = Math.max(coverWidth / bitmapWidth, coverHeight / bitmapHeight);
            // footerHeight stays 0 until the first layout pass, so the header height stands in
            // until then.
            float footerSpace = footerHeight == 0 ? getResources().getDimension(R.dimen.header_height) : footerHeight;

            // visibleHeight is vertical space: screen height minus padding, ad banner, header and
            // footer. Example: 2000 − 40 − 150 − 120 − 180 = 1510 px.
            visibleHeight = screenHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap) - adBannerHeight - getResources().getDimension(R.dimen.header_height) - footerSpace;

            // Offsets and baseScale come from the frame when there is one, so the frame is what
            // fits the screen.
            Bitmap fitSource = frameBitmap == null ? baseBitmap : frameBitmap;
            boolean fitsWidth = isFitByWidth(fitSource);
            int width = fitSource.getWidth();
            int height = fitSource.getHeight();
            if (fitsWidth) {
                baseScale = targetWidth / width;
                // updateFrameSize has just set maxWidth to screenWidth, so this offset is 0.
                imageOffsetX = (int) ((screenWidth - maxWidth) / 2);
            } else {
                baseScale = visibleHeight / height;
                imageOffsetX = screenWidth / 2f - width * baseScale / 2;
            }
            // Centres vertically in the screen plus the banner height. Example: screen 2000,
            // banner 150, height 800 and scale 1.35 give 1075 − 540 = 535.
            imageOffsetY = (screenHeight + adBannerHeight) / 2f - height * baseScale / 2;

            // Without a frame, the photo is fitted to the screen on its own and frame offsets play
            // no part.
            if (selectedFrameIndex == -1) {
                if (baseMatrix == null) {
                    baseMatrix = new Matrix();
                }
                baseMatrix.reset();
                if (isFitByWidth(baseBitmap)) {
                    fitScale = targetWidth / baseBitmap.getWidth();
                    offsetX = (int) ((screenWidth - maxWidth) / 2);
                } else {
                    fitScale = visibleHeight / baseBitmap.getHeight();
                    offsetX = screenWidth / 2f - baseBitmap.getWidth() * fitScale / 2;
                }
                offsetY = (screenHeight + adBannerHeight) / 2f - baseBitmap.getHeight() * fitScale / 2;
                baseMatrix.postScale(fitScale, fitScale);
                baseMatrix.postTranslate(offsetX, offsetY);
            } else {
                // With a frame, the photo is first scaled by the cover scale into frame pixels;
                // baseScale and the offsets are added below.
                if (baseMatrix == null) {
                    baseMatrix = new Matrix();
                }
                fitScale = baseScale;
                baseMatrix.reset();
                baseMatrix.postScale(scale, scale);
            }

            // Center the photo inside the frame area
            float dx1 = -(bitmapWidth * scale - coverWidth) / 2f;
            // With the example above, the 800 × 800 scaled photo against the 600 × 800 mask gives
            // dx1 = −100 and dy1 = 0.
            float dy1 = -(scale * bitmapHeight - coverHeight) / 2f;
            frameMatrix = new Matrix();
            frameMatrix.reset();
            // frameMatrix and maskMatrix are built identically, so the frame artwork and its
            // mask line up pixel for pixel.
            frameMatrix.postScale(baseScale, baseScale);
            frameMatrix.postTranslate(imageOffsetX, imageOffsetY);

            maskMatrix = new Matrix();
            maskMatrix.reset();
            maskMatrix.postScale(baseScale, baseScale);
            // Interleaved with maskMatrix so baseMatrix ends up as cover scale × baseScale,
            // followed by the frame offset plus dx1 and dy1.
            if (selectedFrameIndex != -1)
                baseMatrix.postScale(baseScale, baseScale);
            maskMatrix.postTranslate(imageOffsetX, imageOffsetY);
            if (selectedFrameIndex != -1) {
                baseMatrix.postTranslate(imageOffsetX + dx1, imageOffsetY + dy1);
                // Screen rectangle of the mask, used by onTouchEvent to decide whether a drag
                // starts inside the frame.
                frameBounds.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                maskMatrix.mapRect(frameBounds);
            }

            // Decorations are re-synced to the new photo transform.
            updateStickerMatrices(getCombinedMatrix());
        }

        /**
         * Builds a centre cross in photo pixels that reaches 20% beyond each edge. For a 1000 ×
         * 800 photo the vertical line runs from (500, −160) to (500, 960).
         */
        public final void updateGuides() {
            verticalGuidePath.reset();
            horizontalGuidePath.reset();
            verticalGuidePath.moveTo(imageWidth / 2, -imageHeight / 5);
            verticalGuidePath.lineTo(imageWidth / 2, imageHeight * 6 / 5);
            horizontalGuidePath.moveTo(-imageWidth / 5, imageHeight / 2);
            horizontalGuidePath.lineTo(imageWidth * 6 / 5, imageHeight / 2);
        }

        /**
         * maxWidth is the full screen width; maxHeight is the screen height less reservedHeightPx.
         */
        public void updateFrameSize() {
            maxWidth = screenWidth;
            maxHeight = screenHeight - reservedHeightPx;
            updateGuides();
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The detectors see every event before the frame check.
            scaleDetector.onTouchEvent(event);
            rotationDetector.onTouchEvent(event);
            int action = event.getAction();
            // Without a frame, false is returned; after a false ACTION_DOWN the platform stops
            // delivering the rest of the gesture here.
            if (selectedFrameIndex == -1) {
                return false;
            }
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = event.getX();
                    final float y = event.getY();
                    lastTouchX = x;
                    lastTouchY = y;
                    activePointerId = event.getPointerId(0);
                    // The touch counts as inside only within the mask's on-screen bounds; any
                    // other position sets touchOutsideFrame.
                    if (x >= frameBounds.left && x <= frameBounds.right && y >= frameBounds.top && y <= frameBounds.bottom) {
                        touchOutsideFrame = false;
                        break;
                    }
                    touchOutsideFrame = true;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // Lifting a second finger ends the rotation gesture, so the reference angle
                    // and the guide are reset.
                    lastAngle = 0;
                    isGuideVisible = false;
                    // Extracts the index of the finger that went up from the packed action value.
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // The active pointer went up; continue with the other one
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        lastTouchX = event.getX(newPointerIndex);
                        lastTouchY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (touchOutsideFrame) {
                        return false;
                    }
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);
                    // Pans the photo by the finger's movement since the last event, then refreshes
                    // its bounds so decorations follow.
                    baseMatrix.postTranslate(x - lastTouchX, y - lastTouchY);
                    refreshBounds();
                    lastTouchX = x;
                    lastTouchY = y;
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP:
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    isGuideVisible = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    isGuideVisible = false;
                    break;
            }
            // Every handled event re-syncs the decorations and redraws, including pointer up and
            // cancel.
            updateStickerMatrices(getCombinedMatrix());
            postInvalidate();
            return true;
        }

        /**
         * Each scale event multiplies baseMatrix by the detector's factor, clamped to 0.1–5, about
         * the mask's on-screen centre. A factor of 1.05 zooms 5% and a factor of 7 is capped at 5.
         * Both branches do the same thing.
         */
        public class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                if (detector.isInProgress()) {
                    float[] pCenter = getMappedCenter();
                    float scale = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    baseMatrix.postScale(scale, scale, pCenter[0], pCenter[1]);
                } else {
                    float[] pCenter = getMappedCenter();
                    float scale = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    baseMatrix.postScale(scale, scale, pCenter[0], pCenter[1]);
                }
                refreshBounds();
                invalidate();
                return true;
            }
        }
    }

    /**
     * Connects to the media scanner on construction, scans the file once connected and disconnects
     * when the scan completes. The constructor does not store its mimeType argument, so null is
     * passed to scanFile and the scanner uses the file extension.
     */
    public final class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanHelper(Context context, File file, String mimeType) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.scanner.disconnect();
        }
    }

    /**
     * Each child added to the sticker container is cast to DecorateView. When a touch on it ends,
     * its data is updated with the current combined photo matrix, the same matrix
     * updateStickerMatrices later concatenates onto the decoration's base matrix.
     */
    public class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {
                @Override
                public void onTouchUp(DecorateData data) {
                    data.updateMatrix(getCombinedMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }
}
