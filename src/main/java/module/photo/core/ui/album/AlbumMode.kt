/*
 * Tells the album page whether the picked photo goes to editing or cutting.
 */
package module.photo.core.ui.album

/** What a photo picked in the album is for. */
enum class AlbumMode {
    EDIT,
    CUT
}
