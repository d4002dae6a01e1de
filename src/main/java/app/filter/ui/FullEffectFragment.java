/*
 * Hosts a FilterFragment inside an adjustment screen and keeps a preview of whatever bitmap the
 * panel last produced. The photo and its edit state can arrive before or after the view exists.
 * setSource stores them and pushes them to the panel only once filterFragment exists, and
 * onViewCreated does the same push if they came first. The panel reports every preview and applied
 * bitmap through one callback, which updates result and the preview. Apply returns result with the
 * panel's effectParams; control clicks and back both go to the panel by view id.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import beautyroom.tattoo.body.R;

import editor.photo.base.kit.model.state.EditState;

/**
 * The adjustment screen: a preview of the photo over FilterFragment's panel (light overlays,
 * textures, beauty filters). Clicks the host forwards go to the panel; apply hands back the
 * adjusted photo and the panel's state, close leaves the photo as it was.
 */
public class FullEffectFragment extends Fragment {
    public Bitmap source;
    public Bitmap result;
    public EditState editState;
    public FullEffectListener listener;
    public FilterFragment filterFragment;
    public ImageView preview;

    public void setSource(Bitmap source, EditState editState) {
        this.source = source;
        // Until the panel reports a bitmap, apply hands back the unchanged source.
        this.result = source;
        this.editState = editState;
        // Before onViewCreated there is no panel to push to; onViewCreated calls showSource itself
        // once it has one.
        if (filterFragment != null) {
            showSource();
        }
    }

    /** Hands the photo to the panel, which lists its filters on it and applies the state. */
    public final void showSource() {
        preview.setImageBitmap(source);
        filterFragment.setSourceBitmap(source);
        filterFragment.populateFilterList(source);
        filterFragment.setEffectParams(editState);
    }

    public void setListener(FullEffectListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_full_effect, container, false);
        preview = rootView.findViewById(R.id.imv_full_effect_preview);
        rootView.findViewById(R.id.btn_full_effect_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
            }
        });
        rootView.findViewById(R.id.btn_full_effect_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onApply(result, filterFragment.effectParams);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filterFragment = FilterFragment.newInstance();
        // Copies this fragment's own arguments rather than reusing the same Bundle, then adds the
        // edit state under the panel's bundle key.
        Bundle arguments = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
        arguments.putParcelable(getString(R.string.effect_parameter_bundle_name), editState);
        filterFragment.setArguments(arguments);
        filterFragment.setCallback(new FilterFragment.BitmapCallback() {
            @Override
            public void onPreviewBitmap(Bitmap bitmap) {
                result = bitmap;
                preview.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapApplied(Bitmap bitmap) {
                // An applied bitmap is treated like a preview: it becomes the result and is shown.
                onPreviewBitmap(bitmap);
            }
        });
        // commitNow attaches the panel at once, so showSource just below can call into it.
        getChildFragmentManager().beginTransaction().add(R.id.fml_filter_panel, filterFragment).commitNow();
        if (source != null) {
            showSource();
        }
    }

    /**
     * Hosts forward clicks here; the panel decides what each view id does.
     */
    public void myClickHandler(View view) {
        filterFragment.onControlClicked(view.getId());
    }

    /** True while one of the panel's controls is open. */
    public boolean canGoBack() {
        return filterFragment.viewSwitcher.getDisplayedChild() == 0;
    }

    /** Closes the open control, undoing its changes. */
    public void goBack() {
        // Sends the panel the same id as its own cancel button.
        filterFragment.onControlClicked(R.id.button_lib_cancel);
    }

    public interface FullEffectListener {
        void onClose();

        void onApply(Bitmap bitmap, EditState editState);
    }
}
