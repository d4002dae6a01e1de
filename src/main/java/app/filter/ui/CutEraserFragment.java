/*
 * Shows the size, hardness, undo/redo and tool (erase, redraw, zoom) controls of a cut eraser and
 * connects them to two outside objects. Tool and seek-bar actions go to a CutEraserListener, and
 * undo and redo go to an UndoRedoListener. The fragment implements EraserView, so the listener,
 * handed the fragment through attachView, can set seek positions, enable undo and redo, and change
 * the zoom icon. Initial size and hardness arrive as arguments from newInstance. The listener must
 * be set before onCreateView, because selecting the eraser tool there calls it.
 */
package app.filter.ui;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import beautyroom.tattoo.body.R;

import app.photo.filter.view.eraser.EraserControls;
import app.photo.filter.view.eraser.UndoRedoListener;
import app.photo.filter.view.eraser.EraserView;

public class CutEraserFragment extends Fragment implements EraserView, EraserControls {

    /**
     * The values are stored in the argument bundle and read back in onCreate, so they survive the
     * system recreating the fragment.
     */
    public static CutEraserFragment newInstance(int size, int hardness) {
        CutEraserFragment eraserFragment = new CutEraserFragment();
        Bundle args = new Bundle();
        args.putInt("size", size);
        args.putInt("hardness", hardness);
        eraserFragment.setArguments(args);
        return eraserFragment;
    }

    /**
     * Both stay 0 when no arguments were supplied.
     */
    public int size, hardness;

    /**
     * Ignored until onCreateView has found the seek bar. After binding, a change also reaches
     * onProgressChanged, which updates the label and calls listener.onSizeChanged.
     */
    @Override
    public void setSizeProgress(int progress) {
        if (defaultSizeSeek != null) defaultSizeSeek.setProgress(progress);
    }

    public CutEraserListener listener;


    @Override
    public void setHardnessProgress(int progress) {
        if (hardnessSeekBar != null) hardnessSeekBar.setProgress(progress);
    }

    /**
     * Calls attachView at once, so a null argument throws here. onCreateView attaches again once
     * its widgets exist.
     */
    public void setListener(CutEraserListener listener) {
        this.listener = listener;
        this.listener.attachView(this);
    }

    /**
     * Like the other EraserView setters, a call made before the view exists is dropped rather than
     * stored.
     */
    @Override
    public void setUndoEnabled(boolean value) {
        if (undoButton!=null)undoButton.setEnabled(value);
    }

    @Override
    public void setRedoEnabled(boolean value) {
        if (redoButton!=null)redoButton.setEnabled(value);
    }

    public UndoRedoListener actionListener;

    public void setActionListener(UndoRedoListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void setZoomInIcon() {
        if (btnZoomCut!=null)btnZoomCut.setImageResource(R.drawable.ic_zoom_in);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            size = getArguments().getInt("size");
            hardness = getArguments().getInt("hardness");
        }
    }

    public SeekBar defaultSizeSeek, hardnessSeekBar;
    public TextView tvHardnessCount, tvSizeCount;
    public View rootView;
    public ImageView undoButton, redoButton;

    /**
     * The same colour tints the track and, on API 16 and later, the thumb, because
     * SeekBar.getThumb is only available from that level.
     */
    public final void tintSeekBar(SeekBar seekBar) {
        int colour = getResources().getColor(R.color.button_tint);
        seekBar.getProgressDrawable().setColorFilter(colour, PorterDuff.Mode.SRC_ATOP);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            seekBar.getThumb().setColorFilter(colour, PorterDuff.Mode.SRC_ATOP);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cut_eraser_fragment, container, false);
        tvHardnessCount = rootView.findViewById(R.id.tvHardnessCount);
        tvSizeCount = rootView.findViewById(R.id.tvSizeCount);

        defaultSizeSeek = rootView.findViewById(R.id.seekbar_size_cut);
        hardnessSeekBar = rootView.findViewById(R.id.seekbar_hardness_cut);
        tintSeekBar(defaultSizeSeek);
        tintSeekBar(hardnessSeekBar);
        // Initial progress and labels are set before bindSeekBarListeners runs, so these values do
        // not echo back to the listener.
        defaultSizeSeek.setProgress(size);
        hardnessSeekBar.setProgress(hardness);
        tvSizeCount.setText(String.valueOf(size));
        tvHardnessCount.setText(String.valueOf(hardness));
        undoButton = rootView.findViewById(R.id.btn_eraser_undo_cut);
        redoButton = rootView.findViewById(R.id.btn_eraser_redo_cut);
        layoutEraser = rootView.findViewById(R.id.layout_eraser);
        layoutRedraw = rootView.findViewById(R.id.layout_redraw);
        layoutZoom = rootView.findViewById(R.id.layout_zoom);
        btnZoomCut = rootView.findViewById(R.id.btn_zoom_cut);
        btnEraserCut = rootView.findViewById(R.id.btn_eraser_cut);
        btnRedrawCut = rootView.findViewById(R.id.btn_redraw_cut);
        // selectEraserTool calls listener.setEraseEnabled, so the listener must be set by this
        // point.
        selectEraserTool();
        // Nothing can be undone when the panel opens; the listener enables these buttons later
        // through setUndoEnabled and setRedoEnabled.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener!=null) actionListener.onUndo();
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener!=null)actionListener.onRedo();
            }
        });


        if (listener!=null) listener.attachView(this);

        // Each tool reacts both to its row and to its button, so a tap anywhere on the row selects
        // it. Erase and redraw notify the listener before the highlight changes.
        layoutEraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEraseClick();
                selectEraserTool();
            }
        });
        layoutRedraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRedrawClick();
                selectRedrawTool();
            }
        });
        btnEraserCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEraseClick();
                selectEraserTool();
            }
        });
        btnRedrawCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRedrawClick();
                selectRedrawTool();
            }
        });

        // Zoom only changes the selection; selectZoomTool itself disables erasing.
        btnZoomCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectZoomTool();
            }
        });
        layoutZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectZoomTool();
            }
        });

        bindSeekBarListeners();
        return rootView;
    }


    public LinearLayout layoutEraser, layoutRedraw, layoutZoom;
    public ImageButton btnZoomCut, btnEraserCut, btnRedrawCut;

    public void selectEraserTool() {
        resetSelection();
        btnEraserCut.setSelected(true);
    }

    public void selectRedrawTool() {
        resetSelection();
        btnRedrawCut.setSelected(true);
    }

    /**
     * resetSelection re-enables erasing, so it must run before setEraseEnabled(false). Zoom mode
     * also disables undo and redo, and they stay disabled after leaving zoom until the listener
     * enables them again.
     */
    public void selectZoomTool() {
        resetSelection();
        btnZoomCut.setSelected(true);
        listener.setEraseEnabled(false);
        setUndoEnabled(false);
        setRedoEnabled(false);
    }

    /**
     * Clears all three highlights and enables erasing; each select method then marks one tool.
     */
    public void resetSelection() {
        btnRedrawCut.setSelected(false);
        btnEraserCut.setSelected(false);
        btnZoomCut.setSelected(false);
        listener.setEraseEnabled(true);
    }

    /**
     * There is no fromUser check, so both drags and setSizeProgress/setHardnessProgress calls
     * report progress to the listener. The end-of-touch callbacks fire only for drags.
     */
    public final void bindSeekBarListeners() {
        defaultSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvSizeCount.setText(String.valueOf(progress));
                listener.onSizeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onSizeTouchEnd();
            }
        });
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvHardnessCount.setText(String.valueOf(progress));
                listener.onHardnessChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onHardnessTouchEnd();
            }
        });
    }

    /**
     * Receives the panel's events; attachView hands it the fragment as an EraserView so it can
     * update the controls.
     */
    public interface CutEraserListener {
        void attachView(EraserView eraserView);

        void onSizeChanged(int sizeProgress);

        void onHardnessChanged(int hardnessProgress);

        void onEraseClick();

        void onRedrawClick();

        void onSizeTouchEnd();

        void onHardnessTouchEnd();

        void setEraseEnabled(boolean value);
    }
}
