/*
 * Puts texts on the photo and keeps them across restarts. startEditing gives a TextEntryFragment
 * the sticker container, and its done button calls addText, which builds a TextData and a
 * TextSticker and adds the sticker on top. saveState and restoreState write each text's words and
 * matrix to a Bundle and rebuild them. restoreEditing reconnects an entry fragment that the
 * fragment manager recreated, because its container field is not saved. paint, drawText and bounds
 * are shared with TextSticker, so drawing, the selection frame and hit testing all use the same
 * metrics.
 */
package editor.common.app.widget.text;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import app.theme.ThemeResources;

import com.garreza.photo.app.AppController;

import editor.common.app.widget.sticker.StickerSelectionHelper;

import java.util.ArrayList;

/**
 * Adds texts to the photo: startEditing shows the text entry in its container, and the text typed
 * there becomes a TextSticker in the sticker container. Texts are drawn centred across the
 * screen's width, half a width down, in the theme's text size and font; a new text's matrix moves
 * it down to the container's centre.
 */
public class TextEditHelper {
    public static final String TAG = "text_entry";
    public static final String KEY = "texts";

    /**
     * The container goes on a field, not into arguments, so a recreated fragment has none until
     * restoreEditing runs; replace drops whatever fragment was in containerId, and
     * commitAllowingStateLoss lets this run after state was saved at the risk of the change being
     * lost.
     */
    public void startEditing(FragmentActivity activity, FrameLayout container, int containerId) {
        TextEntryFragment entry = new TextEntryFragment();
        entry.container = container;
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, entry, TAG).commitAllowingStateLoss();
    }

    /** Closes the text entry without adding its text; false when none is open. */
    public boolean cancelEditing(FragmentActivity activity) {
        Fragment entry = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (entry == null) {
            return false;
        }
        // Removing destroys the fragment and whatever was typed in it, whereas hideEditing keeps
        // it in the manager so it can be shown again.
        activity.getSupportFragmentManager().beginTransaction().remove(entry).commitAllowingStateLoss();
        return true;
    }

    /** Hides a shown text entry; false when none is shown. */
    public boolean hideEditing(FragmentActivity activity) {
        Fragment entry = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (entry == null || entry.isHidden()) {
            return false;
        }
        activity.getSupportFragmentManager().beginTransaction().hide(entry).commitAllowingStateLoss();
        return true;
    }

    /** Whether a text of the container is selected for editing. */
    public static boolean hasEditor(FrameLayout container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextSticker && child.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /** After a restart, points the restored text entry at the new sticker container. */
    public void restoreEditing(FragmentActivity activity, FrameLayout container, int containerId) {
        Fragment entry = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (entry instanceof TextEntryFragment) {
            ((TextEntryFragment) entry).container = container;
        }
    }

    /** Keeps the container's texts and their places under key (KEY when null). */
    public void saveState(Bundle outState, FrameLayout container, String key) {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<float[]> matrices = new ArrayList<>();
        // Children are visited in drawing order, so restoreState re-adds them with the same
        // stacking; only words and matrix are kept, because addText rebuilds colour and size
        // anyway.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TextSticker) {
                TextData data = ((TextSticker) container.getChildAt(i)).getTextData();
                float[] values = new float[9];
                data.getMatrix().getValues(values);
                texts.add(data.text);
                matrices.add(values);
            }
        }
        outState.putStringArrayList(key != null ? key : KEY, texts);
        // Written as a Serializable ArrayList of nine-value float arrays under the key plus
        // "_matrices", so one Bundle can hold several containers under different keys.
        outState.putSerializable((key != null ? key : KEY) + "_matrices", matrices);
    }

    @SuppressWarnings("unchecked")
    public void restoreState(FragmentActivity activity, Bundle savedState, FrameLayout container, int containerId, String key) {
        ArrayList<String> texts = savedState.getStringArrayList(key != null ? key : KEY);
        ArrayList<float[]> matrices = (ArrayList<float[]>) savedState.getSerializable((key != null ? key : KEY) + "_matrices");
        if (texts == null) {
            return;
        }
        // Entry i of texts pairs with entry i of matrices because saveState filled both lists in
        // the same loop.
        for (int i = 0; i < texts.size(); i++) {
            addText(container, texts.get(i), matrices.get(i));
        }
        restoreEditing(activity, container, containerId);
    }

    public static TextSticker addText(FrameLayout container, String text, float[] matrix) {
        // The size is the theme value times the system density, so 16 at density 3.0 gives 48 px
        // for Paint.setTextSize.
        TextData data = new TextData(text, Color.WHITE, ThemeResources.textSize * Resources.getSystem().getDisplayMetrics().density);
        if (matrix != null) {
            data.getMatrix().setValues(matrix);
        } else {
            // A text is drawn half a width down, so shifting it by (height - width) / 2 lands it
            // mid-height: on 1080 by 1920 the shift is 420 and the baseline ends at 540 + 420 =
            // 960.
            data.getMatrix().setTranslate(0, (container.getHeight() - container.getWidth()) / 2f);
        }
        TextSticker sticker = new TextSticker(container.getContext(), data);
        sticker.selectionListener = StickerSelectionHelper.listenerFor(container);
        // addView without layout params makes the sticker fill the FrameLayout, which is why
        // drawing and bounds work in container-wide coordinates and touches must be filtered by
        // bounds.
        container.addView(sticker);
        return sticker;
    }

    public static Paint paint(TextData data) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(data.textColor);
        paint.setTextSize(data.textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.createFromAsset(AppController.getInstance().getAssets(), "font_text/ahundredmiles.ttf"));
        paint.setShadowLayer(4, 0, 0, Color.BLACK);
        return paint;
    }

    public static void drawText(Canvas canvas, TextData data, int screenWidth) {
        canvas.drawText(data.text, screenWidth / 2f, screenWidth / 2f, paint(data));
    }

    /** The box drawText fills, before the text's matrix. */
    public static RectF bounds(TextData data, int screenWidth) {
        Rect box = new Rect();
        paint(data).getTextBounds(data.text, 0, data.text.length(), box);
        RectF bounds = new RectF(box);
        // getTextBounds measures from a left-aligned origin with the baseline at 0, so x shifts
        // the box to start half its width left of the centre and y moves the baseline to
        // screenWidth / 2: box (2, -30, 102, 8) on a 1080 width becomes (490, 510, 590, 548).
        bounds.offset(screenWidth / 2f - box.width() / 2f - box.left, screenWidth / 2f);
        return bounds;
    }
}
