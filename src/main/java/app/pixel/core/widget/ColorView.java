/*
 * Draws a palette swatch from three fields whose setters each invalidate, so the next onDraw shows
 * the change. The disc shrinks to 85% while not selected and a ring hugs it while selected; the
 * check mark takes dark or white from the swatch's brightness.
 */
package app.pixel.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A palette swatch: a disc of its colour, ringed while selected, with a check mark once the colour
 * is completed.
 */
public class ColorView extends View {

    private final Paint solidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path markPath = new Path();
    private int solidColor = Color.LTGRAY;
    private boolean completed;
    private boolean select;

    public ColorView(Context context) {
        this(context, null);
    }

    /**
     * Stroke widths scale with density, so the ring and the mark are 3 dp on every screen.
     */
    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3f * density);
        ringPaint.setColor(0xFF333333);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3f * density);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setSolidColor(int color) {
        solidColor = color;
        invalidate();
    }

    public void setIsCompleted(boolean completed) {
        this.completed = completed;
        invalidate();
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Selects or clears the swatch; with animate it pops once.
     */
    public void setSelect(boolean selected, boolean animate) {
        // Only selecting pops: the view drops to 80% scale and animates back to full size in 200
        // ms, while clearing is instant.
        setSelectStatus(selected);
        if (animate && selected) {
            setScaleX(0.8f);
            setScaleY(0.8f);
            animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
    }

    public void setSelectStatus(boolean selected) {
        this.select = selected;
        invalidate();
    }

    /** Black or white, whichever reads better on the swatch's colour. */
    protected int contrastColor() {
        // Weighted brightness from 0 to 255. Example: white gives 255, so the dark mark; pure red
        // gives about 76, so white.
        double luminance = 0.299 * Color.red(solidColor) + 0.587 * Color.green(solidColor) + 0.114 * Color.blue(solidColor);
        return luminance > 150 ? 0xFF333333 : Color.WHITE;
    }

    protected float radius() {
        // Example: a 48 px view with a 3 px stroke gives r = 21 when selected and about 17.9
        // otherwise.
        float r = Math.min(getWidth(), getHeight()) / 2f - ringPaint.getStrokeWidth();
        return select ? r : r * 0.85f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        // A view no larger than twice the stroke gives no positive radius and draws nothing.
        if (r <= 0) {
            return;
        }
        solidPaint.setColor(solidColor);
        canvas.drawCircle(cx, cy, r, solidPaint);
        if (select) {
            // The ring is centred half a stroke outside the disc, so its inner edge meets the disc
            // and its outer edge reaches the view's edge.
            canvas.drawCircle(cx, cy, r + ringPaint.getStrokeWidth() / 2f, ringPaint);
        }
        if (completed) {
            markPaint.setColor(contrastColor());
            markPath.reset();
            // The mark's points are fractions of r, so the mark scales with the disc.
            markPath.moveTo(cx - r * 0.45f, cy);
            markPath.lineTo(cx - r * 0.1f, cy + r * 0.35f);
            markPath.lineTo(cx + r * 0.45f, cy - r * 0.3f);
            canvas.drawPath(markPath, markPaint);
        }
    }
}
