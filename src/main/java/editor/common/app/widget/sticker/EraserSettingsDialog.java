/*
 * Builds an alert dialog holding a 0-100 seek bar preset to value. The listener gets the bar's
 * progress only when OK is tapped; cancel closes the dialog with no callback.
 */
package editor.common.app.widget.sticker;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.SeekBar;

/** Asks for the eraser's hardness or size (0-100) and reports the value chosen. */
public class EraserSettingsDialog {

    public static void show(Context context, SettingType type, int value, final ValueListener listener) {
        final SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(100);
        // SeekBar clamps the value to 0-100, so an out-of-range start shows at the nearest end.
        seekBar.setProgress(value);
        new AlertDialog.Builder(context)
                .setTitle(type == SettingType.HARDNESS ? "Hardness" : "Size")
                .setView(seekBar)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onValueChanged(seekBar.getProgress());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public enum SettingType {
        HARDNESS, SIZE
    }

    public interface ValueListener {
        void onValueChanged(int value);
    }
}
