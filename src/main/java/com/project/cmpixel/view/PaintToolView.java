/*
 * A tool button drawn entirely in onDraw. It paints a filled disc in the colour given to setIcon,
 * a stroked ring on the same circle while selected, and the icon centred inside. When the badge
 * text is not empty, it adds a badge disc with centred text in the top-right corner. The setters
 * only store state and invalidate; updateSelectStatus adds a one-off scale pop when selecting with
 * animation.
 */
package com.project.cmpixel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * A paint tool button: its icon on a disc of the tool's colour, ringed while selected, with a
 * badge (the count, or the "+1" of an empty tool) at the top right.
 */
public class PaintToolView extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable icon;
    private String dotText = "";
    private boolean selectStatus;

    public PaintToolView(Context context) {
        this(context, null);
    }

    public PaintToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        bgPaint.setColor(0xFFEEEEEE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3f * density);
        ringPaint.setColor(0xFF6C5CE7);
        dotPaint.setColor(0xFFFF5252);
        dotTextPaint.setColor(0xFFFFFFFF);
        dotTextPaint.setTextAlign(Paint.Align.CENTER);
        dotTextPaint.setFakeBoldText(true);
        dotTextPaint.setTextSize(10f * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIcon(int res, int color) {
        // If the lookup yields null, onDraw simply draws no icon.
        icon = ContextCompat.getDrawable(getContext(), res);
        bgPaint.setColor(color);
        invalidate();
    }

    public void setDotText(String text) {
        dotText = text == null ? "" : text;
        invalidate();
    }

    /**
     * Selects or clears the tool; with animate it pops once.
     */
    public void updateSelectStatus(boolean selected, boolean animate) {
        setSelectStatus(selected);
        if (animate && selected) {
            // The pop starts from 85% size and returns to full size over 200 ms. Deselecting, or
            // passing animate as false, changes only the ring.
            setScaleX(0.85f);
            setScaleY(0.85f);
            animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
    }

    public void setSelectStatus(boolean selected) {
        selectStatus = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All geometry comes from the shorter side so the disc fits a view that is not square. A
        // zero-sized view draws nothing.
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The disc radius is 40% of the shorter side, and the icon reaches 60% of that radius each
        // way from the centre. A 100 px view gives a 40 px radius and a 48 px icon square.
        float r = size * 0.4f;
        canvas.drawCircle(cx, cy, r, bgPaint);
        if (selectStatus) {
            canvas.drawCircle(cx, cy, r, ringPaint);
        }
        if (icon != null) {
            int half = (int) (r * 0.6f);
            icon.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            icon.draw(canvas);
        }
        if (!dotText.isEmpty()) {
            // The badge radius is 14% of the side, grown to half the text width plus 4 px for long
            // text. The badge sits 1 px in from the top and right edges.
            float dotR = Math.max(size * 0.14f, dotTextPaint.measureText(dotText) / 2f + 4f);
            float dx = getWidth() - dotR - 1f;
            float dy = dotR + 1f;
            canvas.drawCircle(dx, dy, dotR, dotPaint);
            Paint.FontMetrics metrics = dotTextPaint.getFontMetrics();
            canvas.drawText(dotText, dx, dy - (metrics.ascent + metrics.descent) / 2f, dotTextPaint);
        }
    }
}
