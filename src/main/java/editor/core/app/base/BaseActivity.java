/*
 * Stores the activity in context before the layout is set, so initViews and anything it calls can
 * use it; getLayoutMode, onRefresh and onDataLoaded are not called here and are left to
 * subclasses.
 */
package editor.core.app.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** A screen that shows getLayoutId() and then sets up its views in initViews(). */
public abstract class BaseActivity extends FragmentActivity {
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The layout is set first so its views exist by the time initViews runs.
        setContentView(getLayoutId());
        initViews();
    }

    public abstract BaseScreen.SourceType getLayoutMode();

    public abstract int getLayoutId();

    public abstract void onRefresh();

    public abstract void initViews();

    public abstract void onDataLoaded();
}
