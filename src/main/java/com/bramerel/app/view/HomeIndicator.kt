/*
 * Draws one rounded bar whose horizontal centre follows a progress value between 0 and 1.
 * setProgress clamps and stores the value, redrawing only when it changes. onDraw maps it across
 * the padded content width, and the bar fills the padded height.
 */
package com.bramerel.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.bramerel.app.R

/**
 * The bar under the home tabs: at progress 0 it sits under the first tab, at 1 under the second,
 * in between while the pages are swiped.
 */
class HomeIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : View(context, attrs) {

    private var progress = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bar = RectF()
    private val barWidth = 20 * resources.displayMetrics.density

    init {
        paint.color = ContextCompat.getColor(context, R.color.colorTextSelected)
    }

    fun setProgress(progress: Float) {
        // Out-of-range values are clamped, e.g. 1.3 becomes 1 and -0.2 becomes 0.
        val clamped = progress.coerceIn(0f, 1f)
        if (clamped != this.progress) {
            this.progress = clamped
            invalidate()
        }
    }

    fun getProgress(): Float = progress

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val contentWidth = (width - paddingLeft - paddingRight).toFloat()
        // From the centre of the first half to the centre of the second.
        val centerX = paddingLeft + contentWidth / 4 + progress * contentWidth / 2
        val top = paddingTop.toFloat()
        val bottom = (height - paddingBottom).toFloat()
        bar.set(centerX - barWidth / 2, top, centerX + barWidth / 2, bottom)
        // Half the height as corner radius gives fully rounded ends.
        val radius = (bottom - top) / 2
        canvas.drawRoundRect(bar, radius, radius, paint)
    }
}
