/*
 * Gives static access to the hint_prefs preferences: bomb, magic and focus counts, plus flags for
 * pending, the tool guide and the first symmetry picture. Every call fetches the preferences again
 * through the ServiceHub context. Setters use apply, so the new value is readable at once while
 * the disk write finishes later.
 */
package app.pixel.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.pixel.core.manager.ServiceHub;

/**
 * The paint tools' counts and the one-time flags of the paint screens, kept across runs.
 */
public final class HintPrefs {

    /**
     * A tool count that was never written reads as 3, so each tool starts with three uses.
     */
    private static final int START_COUNT = 3;

    private HintPrefs() {
    }

    private static SharedPreferences prefs() {
        return ServiceHub.getContext().getSharedPreferences("hint_prefs", Context.MODE_PRIVATE);
    }

    public static int getBombCount() {
        return prefs().getInt("bomb", START_COUNT);
    }

    public static void setBombCount(int count) {
        prefs().edit().putInt("bomb", count).apply();
    }

    public static int getMagicCount() {
        return prefs().getInt("magic", START_COUNT);
    }

    public static void setMagicCount(int count) {
        prefs().edit().putInt("magic", count).apply();
    }

    public static int getFocusCount() {
        return prefs().getInt("focus", START_COUNT);
    }

    public static void setFocusCount(int count) {
        prefs().edit().putInt("focus", count).apply();
    }

    public static boolean hasPendingFlag() {
        return prefs().getBoolean("pending", false);
    }

    public static void setPendingFlag(boolean pending) {
        prefs().edit().putBoolean("pending", pending).apply();
    }

    public static boolean isToolGuideShown() {
        return prefs().getBoolean("tool_guide_shown", false);
    }

    public static void setToolGuideShown(boolean shown) {
        prefs().edit().putBoolean("tool_guide_shown", shown).apply();
    }

    /**
     * Unlike the other flags, this one reads true until it is set to false.
     */
    public static boolean isFirstSymmetry() {
        return prefs().getBoolean("first_symmetry", true);
    }

    public static void setFirstSymmetry(boolean first) {
        prefs().edit().putBoolean("first_symmetry", first).apply();
    }
}
