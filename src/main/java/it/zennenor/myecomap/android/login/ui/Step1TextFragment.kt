/*
 * Shows the first onboarding text page, setting one word of its title in bold on API 26 and later.
 * Its next button moves the text pager and the image pager to page 1 together, so text and image
 * stay paired.
 */
package it.zennenor.myecomap.android.login.ui

import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.CustomTypefaceSpan
import it.zennenor.myecomap.android.common.ViewPagerCustomDuration

class Step1TextFragment : Fragment() {

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		val root = inflater.inflate(R.layout.step1_text_fragment, container, false)

		val title: TextView = root.findViewById(R.id.title)
		// `Resources.getFont` needs API 26, so older devices keep the plain title from the layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val fullText = resources.getString(R.string.login_step1_title)
			val font = resources.getFont(R.font.poppins_bold)
			val ssb = SpannableStringBuilder(fullText)
			// This step expects the title resource to contain the word, because the span bounds
			// come from its position.
			val start = fullText.indexOf("myZENNENOR")
			val end = start + "myZENNENOR".length
			// With `SPAN_EXCLUSIVE_INCLUSIVE`, text inserted right after the word would also be
			// bold.
			ssb.setSpan(CustomTypefaceSpan("", font), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
			title.text = ssb
		}

		// Both pagers are moved to the same index so the text page and the image page stay
		// matched.
		root.findViewById<Button>(R.id.button_next).setOnClickListener {
			activity?.findViewById<ViewPagerCustomDuration>(R.id.texts)?.setCurrentItem(1, true)
			activity?.findViewById<ViewPagerCustomDuration>(R.id.images)?.setCurrentItem(1, true)
		}

		return root
	}

	companion object {
		@JvmStatic
		fun newInstance() = Step1TextFragment()
	}
}
