/*
 * Holds constant colours for the picture screens; the private constructor prevents instances.
 */
package app.pixel.core.base;

/**
 * Colours shared by the picture screens.
 */
public final class ThemeColors {

    /**
     * Darkens a locked picture's image.
     */
    public static final int LOCKED_FILTER = 0x80000000;

    private ThemeColors() {
    }
}
