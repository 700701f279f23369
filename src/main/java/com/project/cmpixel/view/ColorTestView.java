/*
 * A numbered palette swatch. It draws the superclass content, then centres a text label on top in
 * the colour that contrastColor returns. The label is skipped while the swatch reports itself
 * completed or has no text. setCenterText stores the label and asks for a redraw, and
 * updateSelectStatus passes selection straight through to setSelect.
 */
package com.project.cmpixel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.pixel.core.widget.ColorView;

/**
 * The numbered palette swatch: a ColorView with the colour's number in its centre (the check mark
 * replaces it once the colour is completed).
 */
public class ColorTestView extends ColorView {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String centerText = "";

    public ColorTestView(Context context) {
        this(context, null);
    }

    public ColorTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        // The size is 14 sp converted with scaledDensity, so it follows the user's font scale.
        textPaint.setTextSize(14f * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCenterText(String text) {
        // A null label is stored as empty text, which onDraw treats as no label.
        centerText = text == null ? "" : text;
        invalidate();
    }

    public void updateSelectStatus(boolean selected, boolean animate) {
        setSelect(selected, animate);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isCompleted() || centerText.isEmpty()) {
            return;
        }
        textPaint.setColor(contrastColor());
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Subtracting half of ascent plus descent centres the glyphs vertically. With ascent -13
        // and descent 3, the baseline sits 5 px below the middle.
        canvas.drawText(centerText, getWidth() / 2f, getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f, textPaint);
    }
}
