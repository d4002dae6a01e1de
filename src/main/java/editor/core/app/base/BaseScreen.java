/*
 * Holds SourceType, the value each BaseActivity returns from getLayoutMode.
 */
package editor.core.app.base;

public class BaseScreen {
    /** Where a screen's content comes from; NONE for screens that load nothing. */
    public enum SourceType {
        NONE
    }
}
