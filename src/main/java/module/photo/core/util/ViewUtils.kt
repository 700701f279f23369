/*
 * Small view helpers. dp rounds value times density, so 3 dp at density 1.5 gives 5 px. hide
 * accepts null, and toast shows a short message.
 */
package module.photo.core.util

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes

/** [value] dp in pixels, rounded. */
fun Context.dp(value: Int): Int = Math.round(value * resources.displayMetrics.density)

fun hide(view: View?) {
    view?.visibility = View.GONE
}

fun Context.toast(@StringRes resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}
