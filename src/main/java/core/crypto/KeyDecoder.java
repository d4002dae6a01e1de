/*
 * getInstance creates the single instance on its first call and returns it afterwards; decode
 * ignores its context and uses no other state.
 */
package core.crypto;

import android.content.Context;

/**
 * Turns the ad ids that AdKeys and AdUnitConfig store into usable ids. The owner has it decode
 * nothing: it hands its argument back unchanged.
 */
public class KeyDecoder {
    private static KeyDecoder instance;

    public static KeyDecoder getInstance() {
        if (instance == null) {
            instance = new KeyDecoder();
        }
        return instance;
    }

    public String decode(Context context, String encoded) {
        return encoded;
    }
}
