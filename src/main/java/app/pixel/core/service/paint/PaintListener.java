/*
 * Receives PaintView's callbacks, all with empty defaults. After one fill that paints at least one
 * cell, PaintView calls these in order: onBombUsed or onMagicUsed for a tool, onPixelsChanged,
 * onFilled, onProgressChanged only when the truncated whole percent moved, onColorCompleted for
 * each finished colour touched, and onAllCompleted once per picture. onLoaded is posted to the
 * main thread, so it comes after setBitmap has returned. onPaintStart and onPaintEnd frame each
 * touch, and onPaintEnd also follows a cancelled touch.
 */
package app.pixel.core.service.paint;

/**
 * What PaintView tells its screen. Every method has an empty default, so a screen overrides only
 * what it needs.
 */
public interface PaintListener {

    /** The picture is set up and its saved progress read; posted after setBitmap. */
    default void onLoaded() {
    }

    /** Cells were filled by a touch. */
    default void onFilled() {
    }

    default void onColorPicked(int position) {
    }

    /** prepare() recounted the progress. */
    default void onRefreshed() {
    }

    /** A bomb tap filled cells. */
    default void onBombUsed() {
    }

    /** The selected colour changed to color. */
    default void onColorChanged(int color) {
    }

    /** Every cell of color is filled now. */
    default void onColorCompleted(int color) {
    }

    /** A magic wand tap filled every cell of a colour. */
    default void onMagicUsed() {
    }

    /** The last cell was filled. */
    default void onAllCompleted() {
    }

    /** A touch on the picture starts. */
    default void onPaintStart() {
    }

    /** A touch filled update cells. */
    default void onPixelsChanged(int update) {
    }

    /** A touch on the picture ends. */
    default void onPaintEnd() {
    }

    default void onScaleStart() {
    }

    default void onScaleEnd() {
    }

    /** The filled share changed, in whole percent (0-100). */
    default void onProgressChanged(int progress) {
    }
}
