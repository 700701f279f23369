/*
 * Callbacks for the close, puzzle, edit and cutout items of the arc menu.
 */
package module.photo.core.widget

import android.view.View

/** The arc menu's items; each call is made with the view that was tapped. */
interface ArcMenuListener {
    fun onClose(view: View)

    fun onPuzzle(view: View)

    fun onEdit(view: View)

    fun onCutout(view: View)
}
