/*
 * Builds the pager's fragments: index 0 gets a new FirstTabFragment, and any other index gets a
 * new SecondTabFragment.
 */
package com.bramerel.app.main

import androidx.fragment.app.Fragment
import module.content.core.fragment.SecondTabFragment
import module.photo.core.ui.home.FirstTabFragment

object TabFragmentFactory : (Int) -> Fragment {
    override fun invoke(index: Int): Fragment {
        return when (index) {
            0 -> FirstTabFragment()
            else -> SecondTabFragment()
        }
    }
}
