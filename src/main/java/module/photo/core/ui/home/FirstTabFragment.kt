package module.photo.core.ui.home

import androidx.fragment.app.Fragment
import com.bramerel.app.R

/** The home screen's first tab: what the photo tools of the arc menu do. */
class FirstTabFragment : Fragment(R.layout.photo_fragment_first_tab)
