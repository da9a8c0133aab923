/*
 * Fixed UI colours and spacing values, plus two user settings read from Preferences.
 */
package unnamed;

public final class UiSettings {

    public static final int COLOR_WHITE = 16777215;
    public static final boolean ENABLE_TACTILE = true;
    public static final boolean ENABLE_SHADOW = false;
    public static final int SPACING = 2;
    public static final int PADDING = 2;
    public static final int BORDER_WIDTH = 3;
    public static final int MARGIN = 2;
    public static final int HIGHLIGHT_COLOR = 1063256;
    public static final int SHADOW_COLOR = 1063256;

    /**
     * Opens the settings before each read. Gives 500 when animatewindows is set and 0 when it is
     * unset or false; FocusScroller passes this value to its tweens.
     */
    public static final int getAnimationDelay() {
        Input.openSettings();
        return ((Boolean) Preferences.get("animatewindows", Boolean.FALSE))
                .booleanValue() ? 500 : 0;
    }

    /**
     * Reads tactilefb the same way, opening the settings first and defaulting to false.
     */
    public static final boolean isTactileFeedback() {
        Input.openSettings();
        return ((Boolean) Preferences.get("tactilefb", Boolean.FALSE))
                .booleanValue();
    }

    public static final int getPadding() {
        return PADDING;
    }

}
