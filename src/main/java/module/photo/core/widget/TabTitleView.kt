/*
 * A tab title whose text size and colour applyState switches on every selection change. The four
 * values come from the constructor, with sizes in pixels.
 */
package module.photo.core.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/** A tab's title: its text size (px) and colour follow the tab's selection. */
@SuppressLint("ViewConstructor")
class TabTitleView(context: Context,
                   private val selectedSize: Float,
                   private val unselectedSize: Float,
                   private val selectedColor: Int,
                   private val unselectedColor: Int) : AppCompatTextView(context) {

    init {
        // Applies the current state once the fields are assigned, so the title is styled before
        // any selection change.
        applyState(isSelected)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        applyState(selected)
    }

    private fun applyState(selected: Boolean) {
        // setSelected may run from the super constructor, before the sizes are assigned.
        if (selectedSize == 0f && unselectedSize == 0f) {
            return
        }
        // Pixel units apply the given sizes as they are, without sp scaling.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, if (selected) selectedSize else unselectedSize)
        setTextColor(if (selected) selectedColor else unselectedColor)
    }
}
