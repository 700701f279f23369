/*
 * Tracks how far each palette colour is filled while a picture is painted. The colour list and
 * totals are fixed at creation, and the filled counts start at zero.
 */
package app.pixel.core.bean;

import java.util.Collections;
import java.util.List;

/**
 * The palette of a picture being painted: its distinct colours in palette order (the number a
 * cell shows is the colour's index plus one), with how many cells of each there are and how many
 * are filled.
 */
public class PixelsInfo {

    public final List<Integer> colors;
    private final int[] totals;
    private final int[] filled;

    public PixelsInfo(List<Integer> colors, int[] totals) {
        this.colors = Collections.unmodifiableList(colors);
        this.totals = totals;
        this.filled = new int[totals.length];
    }

    /**
     * True when every cell of the colour is filled (false for a colour not in the palette).
     */
    public boolean isCompleted(int color) {
        int index = colors.indexOf(color);
        // With totals {4, 2} and filled {4, 1}, the first colour is complete and the second is
        // not; counting past the total still counts as complete.
        return index >= 0 && filled[index] >= totals[index];
    }

    public void setFilled(int index, int count) {
        filled[index] = count;
    }

    public void addFilled(int index) {
        filled[index]++;
    }
}
