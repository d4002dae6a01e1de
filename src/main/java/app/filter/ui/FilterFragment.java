/*
 * Hosts a photo-filter panel with three tabs: a light overlay, a texture, and a list of beauty
 * filters, each applied to a bitmap loaded from a file path in the arguments. Tapping a light or
 * texture thumbnail writes its index into effectParams and starts ApplyFilterTask. That task
 * copies sourceBitmap into workingBitmap, blends the overlay image, draws the texture over it, and
 * hands the result to listener.onBitmapApplied. Beauty filters skip the task: they process a fresh
 * copy of the source and send it to onPreviewBitmap, and the beauty slider re-sends workingBitmap
 * with a new alpha. Every control click except cancel snapshots effectParams into lastParams, and
 * cancel restores that snapshot.
 */
package app.filter.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import editor.photo.base.kit.model.state.EditState;
import editor.photo.base.kit.model.state.image.BitmapLoader;
import editor.photo.base.kit.task.AsyncTaskBase;
import app.effects.FilterRegistry;
import editor.filter.blur.engine.BlurProcessor;
import editor.filter.blur.engine.param.BlurStrengthParam;
import app.filter.adapter.FilterAdapter;
import app.filter.adapter.ThumbnailAdapter;
import app.filter.config.FilterConfig;
import app.filter.config.FilterStore;
import app.filter.listener.FilterSelectListener;
import app.filter.model.FilterItem;
import editor.common.app.util.BitmapUtils;
import beautyroom.tattoo.body.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle order matters: onCreate loads sourceBitmap, onCreateView finds the views and sliders,
 * and onActivityCreated restores effectParams and then builds the thumbnail lists, which need both
 * the view and effectParams.
 */
public class FilterFragment extends Fragment {

    /**
     * Built by initPaints, which runs on every onActivityCreated and replaces both static
     * instances each time.
     */
    public static Paint sepiaPaint, grayscalePaint;

    /**
     * Mutable ARGB_8888 copy of sourceBitmap that all effects draw into in place. setSourceBitmap
     * sets it to null so the next task copies again, the beauty-filter listener replaces it, and
     * the beauty slider reads it on every move, so it must be non-null by then.
     */
    public Bitmap workingBitmap;
    // stays true until onActivityCreated has finished
    public boolean initialized = true;
    public ViewSwitcher viewSwitcher;
    /**
     * Set to true in onPreExecute and back to false when the task finishes or gives up on a
     * detached fragment.
     */
    public boolean busy;
    /**
     * Built lazily by updateLabel: index 0 holds the light button, 1 the texture button and 2 the
     * beauty-filter button. getButtonText and updateLabel index into it.
     */
    public Button[] labelButtons;
    public TextView labelView;
    /**
     * Its displayed child is chosen by showControl: 2 for light, 3 for texture, 5 for beauty
     * filters, and 4 for several other control ids.
     */
    public ViewFlipper controlFlipper;
    /**
     * The last task started. runFilterTask starts a new one only when this one is null or not
     * RUNNING.
     */
    public ApplyFilterTask task;
    /**
     * replaceBitmap recycles it when it is set and not yet recycled, then clears it.
     */
    public Bitmap cachedBitmap;
    /**
     * Draws the overlay image in blendBitmaps. setBeautyAlpha sets its alpha from overlaySeekBar,
     * and blendBitmaps replaces its xfermode on every call.
     */
    public Paint filterPaint;
    /**
     * Draws the texture in applyOverlayFilter. setTextureAlpha sets its alpha from textureSeekBar,
     * and applyOverlayFilter replaces its xfermode on every call.
     */
    public Paint overlayPaint;
    /**
     * Called without a null check by the beauty-filter listener, the beauty slider and
     * onPostExecute, so it must be set through setCallback first.
     */
    public BitmapCallback listener;
    /**
     * When true, the task and applyOverlayFilter keep working even while isAdded() is false.
     */
    public boolean keepAlive;
    public ThumbnailAdapter filterAdapter;
    public ThumbnailAdapter overlayAdapter;
    /**
     * When true, applyEffects draws the frame at drawable id lockedIndex through loadFrame and
     * ignores effectParams.overlayIndex.
     */
    public boolean filterLocked;
    public int lockedIndex;
    /**
     * True stretches the overlay image to the exact bitmap size on both axes. False scales it
     * uniformly by the larger factor so it covers the whole bitmap. The style button toggles it.
     */
    public boolean fitMode;
    /**
     * Set only by setSourceBitmap. When onCreate assigns sourceBitmap directly, both stay 0; then
     * neither orientation test in loadFrame or loadFilterBitmap holds, and no frame is rotated.
     */
    public int bitmapWidth;
    public int bitmapHeight;
    public Bitmap sourceBitmap;
    public Button styleButton;
    public RelativeLayout styleLayout;
    public TabLayout filterTabs;
    public LinearLayout resetLayout, overlayLayout, beautyLayout, textureLayout;
    public SeekBar overlaySeekBar, beautySeekBar, textureSeekBar;
    /**
     * Holds the current textureIndex and overlayIndex that the task renders. onActivityCreated may
     * replace it with a parceled copy, so anything holding the old instance can go stale.
     */
    public EditState effectParams;
    /**
     * Snapshot taken by onControlClicked for every action except cancel. commitChanges copies it
     * back when cancel is pressed.
     */
    public EditState lastParams = new EditState();
    public int thumbSize = 1000;
    public Context context;
    public Activity activity;
    /**
     * Trace from onActivityCreated: showControl(2) shows flipper child 2 and calls updateLabel(0).
     * The following updateLabel(2) then sets the label to the beauty-filter button's text.
     */
    public int initialPage = 2;
    public Animation slideLeftIn;
    public Animation slideLeftOut;
    public Animation slideRightIn;
    public Animation slideRightOut;
    public EffectHost.EffectChangeListener effectListener;
    public FilterAdapter thumbAdapter;
    /**
     * Read only once, in onCreateView, so it must be set before the view is created.
     */
    public boolean navigationVisible;
    /**
     * When true, onCreate calls FilterConfig.preload. Because the field is static, it applies to
     * every instance.
     */
    public static boolean preloadEnabled;

    /**
     * Cleared after the first light-tab click, so only that first click preselects overlay 1.
     */
    public boolean firstLightVisit = true;

    /**
     * loadCallback and readyCallback fire once, at the end of onActivityCreated. callback fires
     * from notifyFilterReady when a locked thumbnail is tapped.
     */
    public FilterConfig.ThumbsListener loadCallback;
    public FilterConfig.DoneListener readyCallback;
    public FilterConfig.LoadListener callback;

    /**
     * The paints are created here rather than in onCreateView, so setBeautyAlpha and
     * setTextureAlpha work before the view exists.
     */
    public FilterFragment() {
        filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    /**
     * In a 4x5 ColorMatrix, each of the first three rows mixes the source R, G and B into one
     * output channel, and the fourth row passes alpha through unchanged. setSaturation(0) gives
     * every channel the same luminance-weighted sum.
     */
    public static void initPaints() {
        sepiaPaint = new Paint();
        ColorMatrix sepiaMatrix = new ColorMatrix();
        sepiaMatrix.set(new float[] {
                .393f, .769f, .189f, 0, 0,
                .349f, .686f, .168f, 0f, 0,
                .272f, .534f, .131f, 0f, 0,
                0, 0, 0, 1f, 0
        });
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(
                sepiaMatrix));
        grayscalePaint = new Paint();
        ColorMatrix grayscaleMatrix = new ColorMatrix();
        grayscaleMatrix.setSaturation(0);
        grayscalePaint.setColorFilter(new ColorMatrixColorFilter(
                grayscaleMatrix));
    }

    /**
     * Returns a new transparent ARGB_8888 bitmap the same size as the original, with the original
     * drawn onto it at the given paint alpha. The range is 0 (invisible) to 255 (unchanged), so
     * 128 gives about half opacity. The original is left as it is, and each call allocates a new
     * bitmap.
     */
    public Bitmap withAlpha(Bitmap originalImage, int alpha) {
        Bitmap alphaImage = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(alphaImage);
        c.drawARGB(0, 0, 0, 0);
        Paint p = new Paint();
        p.setAlpha(alpha);
        c.drawBitmap(originalImage, 0, 0, p);
        return alphaImage;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        this.context = activity;
        this.effectParams = new EditState();
    }

    /**
     * The work is posted to a Handler on the calling thread's looper, so it runs after the current
     * message. getView() must still be non-null by then. The registry's processors are prefixed
     * with a "None" entry of strength 0, and every item shares the same bitmap passed in as its
     * thumbnail.
     */
    public void populateFilterList(final Bitmap bitmap) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                //cập nhật danh sách filter
                List<BlurProcessor> processors = FilterRegistry.loadFilters(context);
                BlurProcessor none = new BlurProcessor();
                none.setName("None");
            /*khởi tạo None để thêm vào đầu danh sách*/
                none.addParam(new BlurStrengthParam(0));
                processors.add(0, none);//thêm đối tượng None vào đầu list processors
                FilterStore.clear();//xóa store
                if (processors != null && processors.size() > 0) {
                    // Iterates over a copy of the processor list rather than the list itself.
                    for (BlurProcessor p : new ArrayList<>(processors)) {

                        FilterItem item = new FilterItem();//khởi tạo item moi
                        item.thumbBitmap = bitmap;//set thumbBitmap cho item moi tạo khởi tạo bằng bitmap truyền vào
                        item.processor = p;//set item
                        FilterStore.add(item);//thêm item vào store

                    }

                    List<FilterItem> availableEffects = FilterStore.getItems(context);//tạo list availableEffects từ store

                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    RecyclerView mRecyclerView = getView().findViewById(R.id.beauty_RecyclerView);
                    mRecyclerView.setLayoutManager(layoutManager);

                    // Position 0 ("None") hides all three slider rows; any other position shows
                    // only the beauty row. The slider resets to full opacity, and the filter runs
                    // on a fresh mutable copy of sourceBitmap, so filters never stack on each
                    // other's output.
                    FilterSelectListener beautyFilterSelectListener = new FilterSelectListener() {
                        @Override
                        public void onFilterSelected(BlurProcessor processor, int position) {
                            if (position == 0) {
                                beautyLayout.setVisibility(View.INVISIBLE);
                                overlayLayout.setVisibility(View.INVISIBLE);
                                textureLayout.setVisibility(View.INVISIBLE);
                            } else {
                                beautyLayout.setVisibility(View.VISIBLE);
                            }
                            beautySeekBar.setProgress(255);
                            workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);// get từ srcbitmap
                            listener.onPreviewBitmap(processor.process(workingBitmap));//listener hiện kq
                        }
                    };
                    thumbAdapter = new FilterAdapter(
                            availableEffects,
                            context,
                            beautyFilterSelectListener
                    );


                    //gan Adapter cho RecyclerView
                    mRecyclerView.setAdapter(thumbAdapter);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    thumbAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    @SuppressLint("NewApi")
    public void applyOverlayFilter(Bitmap bitmap, int tex, boolean local) {
        // Texture index 0 means no texture, so the bitmap is left untouched.
        if (tex == 0)
            return;
        if (!isAdded() && !keepAlive)
            return;

        // determine the blend mode
        PorterDuff.Mode mode;
        // The texture's blend type picks the mode: MULTIPLY stays MULTIPLY, and OVERLAY becomes
        // MULTIPLY below Honeycomb. Any other value uses SCREEN.
        if (FilterConfig.blendTypes[tex] == FilterConfig.BLEND_MULTIPLY) {
            mode = PorterDuff.Mode.MULTIPLY;
        } else if (FilterConfig.blendTypes[tex] == FilterConfig.BLEND_OVERLAY) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mode = PorterDuff.Mode.OVERLAY;
            } else {
                mode = PorterDuff.Mode.MULTIPLY;
            }
        } else {
            mode = PorterDuff.Mode.SCREEN;
        }

        overlayPaint.setXfermode(new PorterDuffXfermode(mode));
        Matrix matrix = new Matrix();
        Bitmap textureBitmap;
        // A local call decodes at full size. Otherwise inSampleSize is 1 when
        // FilterConfig.getMemorySize() exceeds 10,240,000, and 2 (half width and height) when it
        // does not.
        if (local) {
            textureBitmap = BitmapFactory.decodeResource(activity.getResources(), FilterConfig.textureResIds[tex]);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = FilterConfig.getMemorySize() > 1024 * 10000 ? 1 : 2;
            textureBitmap = BitmapFactory.decodeResource(activity.getResources(), FilterConfig.textureResIds[tex], options);
        }
        // Separate x and y factors stretch the texture to cover the bitmap exactly. For example, a
        // 1000x800 bitmap over a 500x500 texture gives 2.0 and 1.6.
        float xScale = (float) bitmap.getWidth() / textureBitmap.getWidth();
        float yScale = (float) bitmap.getHeight() / textureBitmap.getHeight();

        // Draws straight into the caller's bitmap, which must therefore be mutable.
        Canvas c = new Canvas(bitmap);
        matrix.reset();
        matrix.postScale(xScale, yScale);
        c.drawBitmap(textureBitmap, matrix, overlayPaint);

        // The decoded texture is recycled right after drawing, because nothing else holds it.
        if (textureBitmap != null && bitmap != textureBitmap) {
            textureBitmap.recycle();
        }
    }

    @SuppressLint("NewApi")
    public void blendBitmaps(Bitmap topLayer, Bitmap bottomLayer, int beauty, boolean fit) {
        filterPaint.setFilterBitmap(true);
        PorterDuff.Mode mode;
        PorterDuffXfermode xfermode;
        if (beauty == 0) {
            mode = PorterDuff.Mode.OVERLAY;
        } else {
            mode = PorterDuff.Mode.SCREEN;
        }
        xfermode = new PorterDuffXfermode(mode);
        if (beauty == 2)
            xfermode = null;
        filterPaint.setXfermode(xfermode);
        Matrix matrix = new Matrix();
        float xScale = (float) bottomLayer.getWidth() / topLayer.getWidth();
        float yScale = (float) bottomLayer.getHeight() / topLayer.getHeight();
        matrix.reset();
        Canvas c = new Canvas(bottomLayer);
        // Example: bottom 1000x500, top 500x500, giving factors 2.0 and 1.0. Fit stretches the top
        // to 1000x500. Otherwise the scale is 2 for both axes, the top becomes 1000x1000, and the
        // lower half falls outside the canvas.
        if (fit) {
            matrix.postScale(xScale, yScale);
        } else {
            float scale = Math.max(xScale, yScale);
            matrix.postScale(scale, scale);
        }
        c.drawBitmap(topLayer, matrix, filterPaint);
    }

    /**
     * The selected tab's position selects the control: 0 light, 1 texture, 2 beauty filter. Any other
     * value does nothing.
     */
    public final void setupTabs(final TabLayout tabLayout) {
        // The listener is added, not replaced, so calling setupTabs twice on one TabLayout would
        // run onControlClicked twice per selection.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        onControlClicked(R.id.button_light);
                        break;
                    case 1:
                        onControlClicked(R.id.button_texture);
                        break;
                    case 2:
                        onControlClicked(R.id.button_beauty_filter);
                        break;
                }
            }
        });
    }

    public void setCallback(BitmapCallback callback) {
        this.listener = callback;
    }

    public void setEffectCallback(EffectHost.EffectTouchListener callback) {

    }

    public void setEffectListener(EffectHost.EffectChangeListener listener) {
        effectListener = listener;
    }

    /**
     * Copies into the existing effectParams, so that field must already exist, from setActivity or
     * onActivityCreated. refresh then re-renders.
     */
    public void setEffectParams(EditState params) {
        effectParams.copyFrom(params);
        refresh();
    }

    public void setLockState(boolean locked, int lockedIndex) {
        this.filterLocked = locked;
        this.lockedIndex = lockedIndex;
    }

    /**
     * Clearing workingBitmap makes the next task copy the new source. Reusing the old buffer would
     * keep the previous size.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
        workingBitmap = null;
    }

    /**
     * Reads both adapters' selected indices into effectParams and then renders. Thumbnail clicks
     * call it only for items that are allowed.
     */
    public void syncSliders() {
        effectParams.textureIndex = filterAdapter.getSelectedIndex();
        effectParams.overlayIndex = overlayAdapter.getSelectedIndex();
        runFilterTask();
    }

    public void replaceBitmap(Bitmap bitmap) {
        setSourceBitmap(bitmap);
        if (cachedBitmap != null && !cachedBitmap.isRecycled())
            cachedBitmap.recycle();
        cachedBitmap = null;
    }

    /**
     * Writes the static FilterConfig.unlocked, which lets every thumbnail position apply instead
     * of calling notifyFilterReady. Because it is static, it affects all instances.
     */
    public void setPreviewMode(boolean mode) {
        FilterConfig.unlocked = mode;
    }

    @SuppressWarnings("incomplete-switch")
    public String getButtonText(int type) {
        if (type < 0)
            return "Effect";
        switch (type) {
            case 5:
                type = 0;
                break;
            case 2:
                type = 0;
                break;
            case 3:
                type = 1;
                break;
        }
        return labelButtons[type].getText().toString();
    }

    /**
     * Used by cancel. When compareWith against lastParams returns true, the snapshot is copied
     * back, both adapters are reselected, and the bitmap is re-rendered.
     */
    public final void commitChanges() {
        if (effectParams.compareWith(lastParams)) {
            effectParams.copyFrom(lastParams);
            filterAdapter.setSelectedIndex(effectParams.textureIndex);
            overlayAdapter.setSelectedIndex(effectParams.overlayIndex);
            runFilterTask();
        }
    }

    public void setKeepAlive(boolean persist) {
        keepAlive = persist;
    }

    /**
     * index is a drawable resource id, and no_pattern_frame means no frame, so it returns null.
     * The frame is decoded with the memory-based sample size and forced to ARGB_8888. It is
     * rotated 90 degrees when its orientation differs from the source's.
     */
    public Bitmap loadFrame(int index) {
        if (index == R.drawable.no_pattern_frame) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = FilterConfig.getMemorySize() > 1024 * 10000 ? 1 : 2;
        Bitmap frameBitmap = BitmapFactory.decodeResource(activity.getResources(), index, options);
        Bitmap softwareBitmap = frameBitmap;
        // The decoder may return another config. The ARGB_8888 copy replaces it, and the original
        // is recycled only when the copy is a distinct object.
        if (frameBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            softwareBitmap = frameBitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (softwareBitmap != frameBitmap) {
                frameBitmap.recycle();
            }
        }
        int width = softwareBitmap.getWidth();
        int height = softwareBitmap.getHeight();
        // Example: a portrait 800x1200 source with a landscape 1200x800 frame fits the first
        // condition, so the frame is rotated to 800x1200. A square source or frame never rotates.
        if ((bitmapHeight > bitmapWidth && height < width) || (bitmapHeight < bitmapWidth && height > width)) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap rotatedBitmap = Bitmap.createBitmap(softwareBitmap,
                    0, 0, softwareBitmap.getWidth(), softwareBitmap.getHeight(), matrix, true);
            if (rotatedBitmap != softwareBitmap) {
                softwareBitmap.recycle();
            }
            return rotatedBitmap;
        }
        return softwareBitmap;
    }

    /**
     * A request that arrives while a task is RUNNING is dropped, not queued. Any exception thrown
     * by execute is swallowed.
     */
    public void runFilterTask() {
        if (task == null || task.getStatus() != AsyncTaskBase.TaskStatus.RUNNING) {
            task = new ApplyFilterTask();
            try {
                task.execute();
            } catch (Exception e) {
                // Do Nothing
            }
        }
    }

    public void setNavigationVisible(boolean visible) {
        this.navigationVisible = visible;
    }

    /**
     * Overlay index 0, an index past FilterConfig.overlayResIds, or a detached fragment all return
     * null, which applyEffects treats as "no overlay". Otherwise the image is decoded, converted
     * and rotated exactly as in loadFrame.
     */
    public Bitmap loadFilterBitmap(int index) {
        if (!isAdded()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = FilterConfig.getMemorySize() > 1024 * 10000 ? 1 : 2;
        if (index > 0 && index < FilterConfig.overlayResIds.length) {
            Bitmap frameBitmap = BitmapFactory.decodeResource(activity.getResources(), FilterConfig.overlayResIds[index], options);
            Bitmap softwareBitmap = frameBitmap;
            if (frameBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                softwareBitmap = frameBitmap.copy(Bitmap.Config.ARGB_8888, false);
                if (softwareBitmap != frameBitmap) {
                    frameBitmap.recycle();
                }
            }
            int width = softwareBitmap.getWidth();
            int height = softwareBitmap.getHeight();
            if ((bitmapHeight > bitmapWidth && height < width) || (bitmapHeight < bitmapWidth && height > width)) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                Bitmap rotatedBitmap = Bitmap.createBitmap(softwareBitmap,
                        0, 0, softwareBitmap.getWidth(), softwareBitmap.getHeight(), matrix, true);
                if (rotatedBitmap != softwareBitmap) {
                    softwareBitmap.recycle();
                }
                return rotatedBitmap;
            }
            return softwareBitmap;
        }
        return null;
    }


    /**
     * Builds two thumbnail lists: textures, whose selection goes to textureIndex, and overlays,
     * whose selection goes to overlayIndex. It needs getView(), so it runs from onActivityCreated.
     * Both lists end reselected from the restored effectParams.
     */
    public final void setupRecyclers() {
        filterAdapter = new ThumbnailAdapter(this.sourceBitmap, FilterConfig.textureResIds, new ThumbnailAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    beautyLayout.setVisibility(View.INVISIBLE);
                    overlayLayout.setVisibility(View.INVISIBLE);
                    textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    textureLayout.setVisibility(View.VISIBLE);
                }
                // Example: with freeCount 3, positions 0 to 3 render immediately and position 4
                // only fires notifyFilterReady, unless FilterConfig.unlocked is set.
                if (FilterConfig.unlocked || position <= filterAdapter.freeCount) {
                    syncSliders();
                } else {
                    notifyFilterReady();
                }
            }
        }, R.color.bg_main4, R.color.red_main, thumbSize, FilterConfig.getItemSetting(activity), getContext(), 10);

        filterAdapter.setValueListener(new ThumbnailAdapter.ValueListener() {
            @Override
            public void onValueChanged(int value) {
                effectParams.textureIndex = value;
            }
        });

        overlayAdapter = new ThumbnailAdapter(this.sourceBitmap, FilterConfig.overlayResIds, new ThumbnailAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    beautyLayout.setVisibility(View.INVISIBLE);
                    overlayLayout.setVisibility(View.INVISIBLE);
                    textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    overlayLayout.setVisibility(View.VISIBLE);
                }
                if (FilterConfig.unlocked || position <= overlayAdapter.freeCount) {
                    syncSliders();
                } else {
                    notifyFilterReady();
                }
            }
        }, R.color.bg_main4, R.color.red_main, thumbSize, FilterConfig.getItemSetting(activity), getContext(), 20);

        overlayAdapter.setValueListener(new ThumbnailAdapter.ValueListener() {
            @Override
            public void onValueChanged(int value) {
                effectParams.overlayIndex = value;
            }
        });

        RecyclerView mRecyclerView = getView().findViewById(R.id.texture_RecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(filterAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView mRecyclerViewOverlay = getView().findViewById(R.id.overlay_RecyclerView);
        LinearLayoutManager layoutManagerOverlay = new LinearLayoutManager(context);
        layoutManagerOverlay.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewOverlay.setLayoutManager(layoutManagerOverlay);
        mRecyclerViewOverlay.setAdapter(overlayAdapter);
        mRecyclerViewOverlay.setItemAnimator(new DefaultItemAnimator());

        filterAdapter.setSelectedIndex(effectParams.textureIndex);
        overlayAdapter.setSelectedIndex(effectParams.overlayIndex);
    }

    public void resetParams() {
        effectParams.reset();
        refresh();
    }

    public void onControlClicked(final int action) {
        // The snapshot is skipped for cancel, because cancel restores it. Taking it before any
        // change means cancel reverts to the state at the last control click.
        if (action != R.id.button_lib_cancel) {
            lastParams.copyFrom(effectParams);
            beautySeekBar.setProgress(255);
        }
        if (action == R.id.button_light) {
            styleLayout.setVisibility(View.VISIBLE);
            this.showControl(2);
            // the first visit of this tab preselects overlay 1
            if (firstLightVisit) {
                effectParams.overlayIndex = 1;
                refresh();
            }
            if (overlayAdapter != null) {
                if (overlayAdapter.getSelectedIndex() == 0) {
                    overlayLayout.setVisibility(View.INVISIBLE);
                    beautyLayout.setVisibility(View.INVISIBLE);
                    textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    overlayLayout.setVisibility(View.VISIBLE);
                }
            }
            firstLightVisit = false;
        } else if (action == R.id.button_texture) {
            styleLayout.setVisibility(View.GONE);
            this.showControl(3);
            if (filterAdapter != null) {
                if (filterAdapter.getSelectedIndex() == 0) {
                    overlayLayout.setVisibility(View.INVISIBLE);
                    beautyLayout.setVisibility(View.INVISIBLE);
                    textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    textureLayout.setVisibility(View.VISIBLE);
                }
            }
            return;
        } else if (action == R.id.button_beauty_filter) {
            styleLayout.setVisibility(View.GONE);
            this.showControl(5);
            if (thumbAdapter != null) {
                // -1 is checked along with 0, so the rows stay hidden while no beauty filter has
                // been picked.
                if (thumbAdapter.getSelectedPosition() == 0 || thumbAdapter.getSelectedPosition() == -1) {
                    overlayLayout.setVisibility(View.INVISIBLE);
                    beautyLayout.setVisibility(View.INVISIBLE);
                    textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    beautyLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (action == R.id.button_filter_reset) {
            this.resetParams();
            beautySeekBar.setProgress(255);
            return;
        } else if (action == R.id.button_lib_cancel) {
            // Cancel restores lastParams and then shows viewSwitcher child 1. OK only switches
            // children, which keeps the current parameters.
            this.commitChanges();
            viewSwitcher.setDisplayedChild(1);
            return;
        } else if (action == R.id.button_lib_ok) {
            viewSwitcher.setDisplayedChild(1);
            return;
        } else if (action == R.id.btn_filter_change_style) {
            if (fitMode) {
                fitMode = false;
                styleButton.setText("Scale");
            } else {
                fitMode = true;
                styleButton.setText("Fit");
            }
            refresh();
            return;
        } else {
            return;
        }
    }

    /**
     * Resets and reselects the adapters, but unlike resetParams it starts no task, so the rendered
     * bitmap is left as it is.
     */
    public void resetAll() {
        effectParams.reset();
        syncAdapters();
        onPreviewUpdated();
    }

    /**
     * effectListener fires only after onActivityCreated finishes, so the initial showControl call
     * does not notify it. viewSwitcher child 0 is shown first. The slide animations are chosen
     * from the direction between the current child and the target.
     */
    public void showControl(int controlId) {
        if (!initialized && effectListener != null)
            effectListener.onEffectChanged(controlId);
        viewSwitcher.setDisplayedChild(0);
        int currentIndex = controlFlipper.getDisplayedChild();
        if (controlId == 0) {
            updateLabel(0);
            if (currentIndex == 0)
                return;
            controlFlipper.setInAnimation(slideLeftIn);
            controlFlipper.setOutAnimation(slideRightOut);
            controlFlipper.setDisplayedChild(0);
        }
        if (controlId == 1) {
            updateLabel(1);
            if (currentIndex == 1)
                return;
            if (currentIndex == 0) {
                controlFlipper.setInAnimation(slideRightIn);
                controlFlipper.setOutAnimation(slideLeftOut);
            } else {
                controlFlipper.setInAnimation(slideLeftIn);
                controlFlipper.setOutAnimation(slideRightOut);
            }
            controlFlipper.setDisplayedChild(1);
        }
        if (controlId == 2) {
            updateLabel(0);
            if (currentIndex == 2)
                return;
            // Arriving from a lower child sets no animation here, so the flipper reuses whichever
            // pair was assigned last.
            if (currentIndex > 2) {
                controlFlipper.setInAnimation(slideRightIn);
                controlFlipper.setOutAnimation(slideRightOut);
            }
            controlFlipper.setDisplayedChild(2);
        }
        if (controlId == 3) {
            updateLabel(1);
            if (currentIndex == 3)
                return;
            if (currentIndex > 3) {
                controlFlipper.setInAnimation(slideRightIn);
                controlFlipper.setOutAnimation(slideRightOut);
            } else if (currentIndex < 3) {
                controlFlipper.setInAnimation(slideLeftIn);
                controlFlipper.setOutAnimation(slideLeftOut);
            }
            controlFlipper.setDisplayedChild(3);
        }

        if (controlId == 5) {
            updateLabel(2);
            if (currentIndex == 5)
                return;
            if (currentIndex > 5) {
                controlFlipper.setInAnimation(slideRightIn);
                controlFlipper.setOutAnimation(slideRightOut);
            } else if (currentIndex < 5) {
                controlFlipper.setInAnimation(slideLeftIn);
                controlFlipper.setOutAnimation(slideLeftOut);
            }
            controlFlipper.setDisplayedChild(5);
        }

        // All of these ids share flipper child 4, and only the label index passed on differs.
        if (controlId == 4 ||
                controlId == 6 ||
                controlId == 7 ||
                controlId == 8 ||
                controlId == 9 ||
                controlId == 10 ||
                controlId == 11 ||
                controlId == 12) {
            updateLabel(controlId);
            if (currentIndex == 4)
                return;

            controlFlipper.setInAnimation(slideRightIn);
            controlFlipper.setOutAnimation(slideLeftOut);

            controlFlipper.setDisplayedChild(4);
        }
    }

    /**
     * Fires the preview hook, pushes effectParams into both adapters, and re-renders.
     */
    public void refresh() {
        onPreviewUpdated();
        syncAdapters();
        runFilterTask();
    }

    /**
     * The three buttons are looked up once and need the view to exist. A negative index only
     * builds the cache.
     */
    public final void updateLabel(int index) {
        if (labelButtons == null) {
            labelButtons = new Button[3];
            labelButtons[0] = (Button) getView().findViewById(R.id.button_light);
            labelButtons[1] = (Button) getView().findViewById(R.id.button_texture);
            labelButtons[2] = (Button) getView().findViewById(R.id.button_beauty_filter);
        }
        if (index < 0)
            return;
        labelView.setText(labelButtons[index].getText());
    }

    public void onPreviewUpdated() {
    }

    /**
     * Sets the alpha used to draw the overlay image in blendBitmaps and then re-renders. 0 hides
     * the overlay and 255 draws it fully.
     */
    public void setBeautyAlpha(int alpha) {
        filterPaint.setAlpha(alpha);
        refresh();
    }

    /**
     * Null checks let this run before setupRecyclers, for example through setEffectParams before
     * onActivityCreated.
     */
    public void syncAdapters() {
        if (filterAdapter != null) {
            filterAdapter.setSelectedIndex(effectParams.textureIndex);
        }
        if (overlayAdapter != null) {
            overlayAdapter.setSelectedIndex(effectParams.overlayIndex);
        }
    }

    /**
     * Sets the alpha of the texture draw in applyOverlayFilter and then re-renders.
     */
    public void setTextureAlpha(int alpha) {
        overlayPaint.setAlpha(alpha);
        refresh();
    }

    /**
     * onPreviewBitmap receives interim results from the beauty filters and the beauty slider.
     * onBitmapApplied receives workingBitmap after each completed task.
     */
    public interface BitmapCallback {
        void onPreviewBitmap(Bitmap bitmap);

        void onBitmapApplied(Bitmap bitmap);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                savedInstanceState = getArguments();
                this.effectParams = savedInstanceState
                        .getParcelable(getString(R.string.effect_parameter_bundle_name));
            }
        } else {
            this.effectParams = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
        }
        if (this.effectParams == null) {
            this.effectParams = new EditState();
        }

        this.context = getActivity();
        this.activity = getActivity();

        initPaints();

        setupRecyclers();

        viewSwitcher = getView().findViewById(R.id.viewswitcher);
        controlFlipper = getView().findViewById(R.id.control_container);
        slideLeftIn = AnimationUtils.loadAnimation(activity,
                R.anim.slide_right_to_left_for_start);
        slideLeftOut = AnimationUtils.loadAnimation(activity,
                R.anim.slide_right_to_left_for_exit);
        slideRightIn = AnimationUtils.loadAnimation(activity,
                R.anim.slide_left_to_right_for_start);
        slideRightOut = AnimationUtils.loadAnimation(activity,
                R.anim.slide_left_to_right_for_exit);
        labelView = getView().findViewById(R.id.lib_current_adjustmen_label);
        showControl(initialPage);
        // showControl just switched viewSwitcher to child 0, so the panel starts on child 1.
        viewSwitcher.setDisplayedChild(1);
        updateLabel(initialPage);
        if (loadCallback != null)
            loadCallback.onThumbsLoaded();
        if (readyCallback != null) {
            readyCallback.onDone();
        }
        initialized = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = getActivity();
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (preloadEnabled) {
            FilterConfig.preload(getActivity());
        }

        Bitmap bitmap = BitmapLoader.loadFromFile(getArguments().getString("selectedImagePath"), getArguments().getInt("MAX_SIZE"));
        if (bitmap != null) {
            this.sourceBitmap = bitmap;
        } else
            Toast.makeText(activity, "Error: work in progress", Toast.LENGTH_SHORT).show();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.horizontal_fragment_filter, container, false);
        LinearLayout fl = v.findViewById(R.id.ll_fragment_effect_navigation);
        fl.setVisibility(navigationVisible ? View.VISIBLE : View.GONE);
        this.styleButton = v.findViewById(R.id.btn_filter_change_style);
        this.styleLayout = v.findViewById(R.id.rlt_filter_change_style);
        this.filterTabs = v.findViewById(R.id.tabLayoutFilter);
        this.setupTabs(filterTabs);
        this.resetLayout = v.findViewById(R.id.btn_toggle_reset);
        this.resetLayout.setOnClickListener(view -> {
            onControlClicked(R.id.button_filter_reset);
        });
        this.overlaySeekBar = v.findViewById(R.id.skb_filter_transparent);
        this.beautySeekBar = v.findViewById(R.id.beauty_filter_transparent);
        this.textureSeekBar = v.findViewById(R.id.texture_filter_transparent);
        this.overlayLayout = v.findViewById(R.id.llOverlay);
        this.beautyLayout = v.findViewById(R.id.llBeauty);
        this.textureLayout = v.findViewById(R.id.llTexture);
        BitmapUtils.tintSeekBar(activity, overlaySeekBar);
        overlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int alpha = seekBar.getProgress();
                setBeautyAlpha(alpha);
            }
        });

        // The button starts with the current mode's name, matching the toggle in onControlClicked.
        if (fitMode) {
            styleButton.setText("Fit");
        } else {
            styleButton.setText("Scale");
        }

        BitmapUtils.tintSeekBar(activity, textureSeekBar);
        textureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int alpha = seekBar.getProgress();
                setTextureAlpha(alpha);
            }
        });

        BitmapUtils.tintSeekBar(activity, beautySeekBar);
        beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int i, boolean b) {
                // Every progress step allocates a new bitmap through withAlpha, and workingBitmap
                // must not be null here.
                listener.onPreviewBitmap(withAlpha(workingBitmap, i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // All three slider rows start hidden until a thumbnail or tab selection shows one.
        overlayLayout.setVisibility(View.INVISIBLE);
        beautyLayout.setVisibility(View.INVISIBLE);
        textureLayout.setVisibility(View.INVISIBLE);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same string key that onActivityCreated reads back.
        outState.putParcelable(getString(R.string.effect_parameter_bundle_name), effectParams);
        super.onSaveInstanceState(outState);
    }

    public void notifyFilterReady() {
        if (callback != null) {
            callback.onLoad();
        }
    }

    /**
     * onPreExecute marks busy. doInBackground prepares workingBitmap and applies the effects.
     * onPostExecute clears busy and delivers the result.
     */
    public class ApplyFilterTask extends AsyncTaskBase<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... urls) {
            if (!isAdded() && !keepAlive) {
                FilterFragment.this.busy = false;
                return null;
            }
            // The first run, or the first after setSourceBitmap, makes the copy. Later runs draw
            // the source over the existing buffer at the origin instead of allocating a new one.
            if (workingBitmap == null) {
                workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                Canvas canvas = new Canvas(workingBitmap);
                canvas.drawBitmap(sourceBitmap, 0, 0, new Paint());
            }
            // Checked again after the copy, since the fragment may have been detached while
            // copying.
            if (!isAdded() && !keepAlive) {
                cancel(true);
                FilterFragment.this.busy = false;
                return null;
            }
            applyEffects(workingBitmap);
            return null;
        }

        /**
         * Draws in place and in a fixed order: the overlay image first (the locked frame or
         * overlayIndex, blended with the mode from blendModeFor), then the texture through
         * applyOverlayFilter with memory-based sampling.
         */
        public void applyEffects(Bitmap bitmap) {
            Bitmap filterTexture;
            if (filterLocked) {
                filterTexture = loadFrame(lockedIndex);
            } else {
                filterTexture = loadFilterBitmap(effectParams.overlayIndex);
            }
            if (!(filterTexture == null || filterTexture.isRecycled())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB || blendModeFor(overlayAdapter.getSelectedIndex()) != 0) {
                    blendBitmaps(filterTexture, bitmap, blendModeFor(effectParams.overlayIndex), fitMode);
                }
            }
            applyOverlayFilter(bitmap, effectParams.textureIndex, false);
            Canvas c = new Canvas(bitmap); //get the canvas
            c.drawBitmap(bitmap, 0, 0, new Paint());
        }

        @Override
        public void onPostExecute(Void result) {
            FilterFragment.this.busy = false;
            if (!isAdded() && !keepAlive)
                return;
            listener.onBitmapApplied(workingBitmap);
        }

        @Override
        public void onPreExecute() {
            FilterFragment.this.busy = true;
        }
    }

    /**
     * Type 2 returns 2, which blendBitmaps draws without an xfermode. Every other type returns 1,
     * which is SCREEN.
     */
    public static int blendModeFor(int type) {
        int beauty = 1;
        switch (type) {
            case 2:
                beauty = 2;
                break;
        }
        return beauty;
    }
}
