/*
 * A dismissible panel: its close button and onBackPressed both remove the fragment and then notify
 * the PremiumDialogListener, if one was set.
 */
package app.filter.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import beautyroom.tattoo.body.R;

/**
 * The premium panel shown over a pack preview when a premium pack is chosen without premium.
 * Closing it (its button or back) removes it and tells the listener.
 */
public class ToolFragment extends Fragment {
    public PremiumDialogListener listener;

    public void setPremiumDialogListener(PremiumDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tool, container, false);
        rootView.findViewById(R.id.btn_tool_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return rootView;
    }

    /**
     * Hosts call this for the back key. The listener is told only after the removal is queued, and
     * only when one was set.
     */
    public void onBackPressed() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (listener != null) {
            listener.onClose();
        }
    }

    public interface PremiumDialogListener {
        void onClose();
    }
}
