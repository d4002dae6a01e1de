/*
 * Collects one new text: done adds it through TextEditHelper.addText when it is not empty and then
 * closes, and cancel only closes. Both remove the fragment rather than hide it.
 */
package editor.common.app.widget.text;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import beautyroom.tattoo.body.R;

/** Where a new text is typed; done adds it to the photo's sticker container. */
public class TextEntryFragment extends Fragment {
    /**
     * TextEditHelper sets this field and it is not saved with the fragment, so it is null after
     * recreation until restoreEditing runs; in that case done closes without adding anything.
     */
    public FrameLayout container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text_entry, parent, false);
        final EditText text = rootView.findViewById(R.id.edt_text_entry);
        rootView.findViewById(R.id.btn_text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (text.getText().length() > 0 && container != null) {
                    TextEditHelper.addText(container, text.getText().toString(), null);
                }
                close();
            }
        });
        rootView.findViewById(R.id.btn_text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return rootView;
    }

    public void close() {
        // Uses the manager that holds this fragment, so it works whichever container the fragment
        // was placed in.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
