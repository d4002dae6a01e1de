/*
 * Forwards every broadcast it receives to the listener's onProcessFinished, whatever the intent
 * carries; with no listener set, the broadcast is dropped.
 */
package editor.shared.common.media.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the broadcast sent once the shop config has been processed. */
public class ShareReceiver extends BroadcastReceiver {
    /**
     * The action a caller registers this receiver for; onReceive itself never checks it.
     */
    public static final String ACTION = "com.frmart.photoframe.PROCESS_RESPONSE";
    public ProcessListener listener;

    public void setProcessListener(ProcessListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onProcessFinished();
        }
    }

    public interface ProcessListener {
        void onProcessStarted();

        void onProcessFinished();
    }
}
