/*
 * Display-metric helpers. dp2px multiplies by the density and rounds, so 10 dp at density 2.5
 * gives 25 px. getScreenHeight returns the display height in pixels.
 */
package lib.display.util;

import android.content.Context;

public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
