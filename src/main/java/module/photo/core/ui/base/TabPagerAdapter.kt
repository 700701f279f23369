/*
 * A fixed-size pager adapter that builds each page through the factory when the pager needs it.
 * Only the current page is resumed; the others stay started.
 */
package module.photo.core.ui.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter

/** [count] pages, page i being factory(i). */
class TabPagerAdapter(activity: FragmentActivity,
                      private val count: Int,
                      private val factory: (Int) -> Fragment)
    : FragmentPagerAdapter(activity.supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = count

    override fun getItem(position: Int): Fragment = factory(position)
}
