/*
 * Holds fixed settings, here the side of the home icon ad in dp.
 */
package module.photo.core

object AppConfig {
    /** Side, in dp, of the square icon ad on the home screen. */
    fun adSize(): Int = 56
}
