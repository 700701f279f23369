/*
 * A base page that takes its layout in the constructor and sets it in onCreate. Only afterwards
 * does it ask a page that implements AdPageCallback to load its ads, so the ad views already
 * exist.
 */
package module.photo.core.ui.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import module.photo.core.callback.AdPageCallback

/** Sets [layoutId] as the content; a page that is an [AdPageCallback] then loads its ads. */
abstract class BaseActivity(@LayoutRes private val layoutId: Int) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        if (this is AdPageCallback) {
            loadMainAds()
        }
    }
}
