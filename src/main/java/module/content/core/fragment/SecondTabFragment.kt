/*
 * Once its view exists, the second home tab fills two subject items. Each gets a title, an image,
 * and a click that starts SubjectActivity with the item's index.
 */
package module.content.core.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bramerel.app.R
import com.project.cmpixel.ui.subject.SubjectActivity

/** The home screen's second tab: the picture subjects; a tap opens that subject's pictures. */
class SecondTabFragment : Fragment(R.layout.photo_fragment_second_tab) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindSubject(view.findViewById(R.id.subjectParty), 0, R.string.sweet_party, R.drawable.ic_subject_party)
        bindSubject(view.findViewById(R.id.subjectFood), 1, R.string.food_crit, R.drawable.ic_subject_food)
    }

    private fun bindSubject(item: View, index: Int, titleRes: Int, imageRes: Int) {
        item.findViewById<TextView>(R.id.subjectTitle).setText(titleRes)
        item.findViewById<ImageView>(R.id.subjectImage).setImageResource(imageRes)
        // The index is the subject number passed to SubjectActivity.start: 0 for the party item, 1
        // for the food item.
        item.setOnClickListener { SubjectActivity.start(requireContext(), index) }
    }
}
