/*
 * Fixes the order in which a sticker page builds itself. It inflates the subclass layout and
 * stores the activity as context before onLoadStart, loadStickers and onLoadEnd run, all
 * synchronously, so loadStickers can already use context.
 */
package app.filter.editor.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A page of stickers: inflates getLayoutResId(), then loads its stickers into it. */
public abstract class BaseStickerFragment extends Fragment {
    public Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResId(), container, false);
        context = getActivity();
        onLoadStart();
        loadStickers(rootView);
        onLoadEnd();
        return rootView;
    }

    public abstract void loadStickers(View rootView);

    public abstract void onLoadStart();

    public abstract void onLoadEnd();

    public abstract int getLayoutResId();
}
