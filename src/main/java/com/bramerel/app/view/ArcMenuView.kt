/*
 * A FrameLayout that builds its own four round TextView buttons, all stacked at the bottom centre,
 * and animates three of them out along an arc of radius 100 dp and back. The open flag is the only
 * state: open and close return early when it already matches, so repeated calls don't restart
 * animations, and the main button's click chooses between them. Item clicks report to the listener
 * from setListener before closing; with no listener they only close.
 */
package com.bramerel.app.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bramerel.app.R
import module.photo.core.widget.ArcMenuListener

/**
 * A round main button at the bottom centre that opens into three items on an arc above it
 * (puzzle on the left, edit on top, cutout on the right). Tapping an item calls the listener and
 * closes the menu; tapping the main button while open closes it and calls onClose.
 */
class ArcMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs) {

    private var listener: ArcMenuListener? = null
    private var open = false
    private val density = resources.displayMetrics.density
    /**
     * Arc radius in pixels; e.g. at density 3 the items travel 300 px from the main button's
     * centre.
     */
    private val radius = 100 * density
    private val mainButton: TextView
    private val puzzleItem: TextView
    private val editItem: TextView
    private val cutoutItem: TextView

    init {
        // Lets items translated past this view's edges still be drawn.
        clipChildren = false
        val accent = ContextCompat.getColor(context, R.color.colorTextSelected)
        puzzleItem = addItem(R.id.arcMenuPuzzle, R.string.photo_arc_puzzle, Color.parseColor("#00B894"), 56, 20)
        editItem = addItem(R.id.arcMenuEdit, R.string.photo_arc_edit, Color.parseColor("#0984E3"), 56, 20)
        cutoutItem = addItem(R.id.arcMenuCutout, R.string.photo_arc_cutout, Color.parseColor("#E17055"), 56, 20)
        // Added last so it draws over the folded items; items are 56 dp with a 20 dp margin and
        // the main button 64 dp with 16 dp, so all share one centre 48 dp above the bottom.
        mainButton = addItem(R.id.arcMenuMain, R.string.photo_arc_main, accent, 64, 16)
        mainButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
        mainButton.contentDescription = resources.getString(R.string.photo_arc_main_description)
        // INVISIBLE items can't be tapped but keep their layout, so the first open starts from the
        // main button's spot.
        for (item in listOf(puzzleItem, editItem, cutoutItem)) {
            item.visibility = View.INVISIBLE
        }

        mainButton.setOnClickListener { view ->
            if (open) {
                close()
                listener?.onClose(view)
            } else {
                open()
            }
        }
        puzzleItem.setOnClickListener { view ->
            listener?.onPuzzle(view)
            close()
        }
        editItem.setOnClickListener { view ->
            listener?.onEdit(view)
            close()
        }
        cutoutItem.setOnClickListener { view ->
            listener?.onCutout(view)
            close()
        }
    }

    fun setListener(listener: ArcMenuListener) {
        this.listener = listener
    }

    /** Spreads the items out on the arc. */
    fun open() {
        if (open) return
        open = true
        // The main button turns to 45 degrees while open and back to 0 on close.
        mainButton.animate().rotation(45f).setDuration(DURATION).start()
        // Angles in degrees, counted from the right, counter-clockwise.
        val angles = floatArrayOf(160f, 90f, 20f)
        listOf(puzzleItem, editItem, cutoutItem).forEachIndexed { i, item ->
            val angle = Math.toRadians(angles[i].toDouble())
            // Cancelling a running close means its end action never runs, so it cannot hide the
            // item mid-open.
            item.animate().cancel()
            item.visibility = View.VISIBLE
            // Alpha restarts at 0 so each open fades in, even after a close cut short.
            item.alpha = 0f
            item.animate()
                .translationX((radius * Math.cos(angle)).toFloat())
                .translationY((-radius * Math.sin(angle)).toFloat())
                .alpha(1f)
                .setDuration(DURATION)
                .start()
        }
    }

    /** Folds the items back into the main button. */
    fun close() {
        if (!open) return
        open = false
        mainButton.animate().rotation(0f).setDuration(DURATION).start()
        for (item in listOf(puzzleItem, editItem, cutoutItem)) {
            // Stops an unfinished open from fighting the fold-back; the end action hides the item
            // only if the menu was not reopened meanwhile.
            item.animate().cancel()
            item.animate()
                .translationX(0f)
                .translationY(0f)
                .alpha(0f)
                .setDuration(DURATION)
                .withEndAction { if (!open) item.visibility = View.INVISIBLE }
                .start()
        }
    }

    /** A round button labelled with a word, centred on the main button's spot. */
    private fun addItem(id: Int, textRes: Int, color: Int, sizeDp: Int, bottomMarginDp: Int): TextView {
        val item = TextView(context)
        item.id = id
        item.setText(textRes)
        item.gravity = Gravity.CENTER
        item.setTextColor(Color.WHITE)
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        val background = GradientDrawable()
        background.shape = GradientDrawable.OVAL
        background.setColor(color)
        item.background = background
        item.elevation = 4 * density
        // Sizes and margins are converted from dp and truncated to whole pixels, e.g. 56 dp at
        // density 2.75 gives 154 px.
        val size = (sizeDp * density).toInt()
        val params = LayoutParams(size, size, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        params.bottomMargin = (bottomMarginDp * density).toInt()
        addView(item, params)
        return item
    }

    companion object {
        private const val DURATION = 200L
    }
}
