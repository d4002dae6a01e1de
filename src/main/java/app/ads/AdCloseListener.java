/*
 * Callback run when an interstitial flow ends, whether or not an ad appeared.
 */
package app.ads;

public interface AdCloseListener {
    void onClose();
}
