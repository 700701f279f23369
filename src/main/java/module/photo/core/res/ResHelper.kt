/*
 * Resource lookups that take the context last. dimension returns the float pixel value, and color
 * resolves through ContextCompat.
 */
package module.photo.core.res

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

object ResHelper {
    /** The dimension in pixels. */
    fun dimension(@DimenRes id: Int, context: Context): Float = context.resources.getDimension(id)

    fun color(@ColorRes id: Int, context: Context): Int = ContextCompat.getColor(context, id)
}
