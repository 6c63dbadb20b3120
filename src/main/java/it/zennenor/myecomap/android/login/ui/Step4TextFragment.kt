/*
 * Shows the fourth text page of the login walkthrough and bolds the trailing question in its
 * title. onCreateView inflates the layout, styles the title on API 26 and up, and attaches both
 * button listeners before it returns the view. The listeners keep the activity's text and image
 * pagers on the same index when the user moves through the steps.
 */
package it.zennenor.myecomap.android.login.ui

import android.graphics.Typeface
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

class Step4TextFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance() = Step4TextFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.step4_text_fragment, container, false)
        val title = v.findViewById<TextView>(it.norrezo.android.appengine.library.R.id.title)

        // getFont needs API 26; below it the title shows the unstyled text from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val titleString = resources.getString(R.string.login_step4_title)
            val typeface: Typeface = resources.getFont(R.font.poppins_bold)
            val ssb = SpannableStringBuilder(titleString)
            // Render the highlighted part of the title in bold
            var idx = titleString.indexOf("chiedere?")
            // Nine is the length of the searched word with its question mark, so the span ends
            // right after the question mark.
            ssb.setSpan(CustomTypefaceSpan("", typeface), idx, idx + 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            title.text = ssb
        }

        // Goes back to index 2 on both pagers; if the fragment is detached, activity is null and
        // nothing moves.
        v.findViewById<Button>(R.id.button_prev).setOnClickListener {
            val texts = activity?.findViewById<ViewPagerCustomDuration>(R.id.texts)
            texts?.setCurrentItem(2, true)
            val images = activity?.findViewById<ViewPagerCustomDuration>(R.id.images)
            images?.setCurrentItem(2, true)
        }
        // Goes forward to index 4 on both pagers, texts first and then images.
        v.findViewById<Button>(R.id.button_next).setOnClickListener {
            val texts = activity?.findViewById<ViewPagerCustomDuration>(R.id.texts)
            texts?.setCurrentItem(4, true)
            val images = activity?.findViewById<ViewPagerCustomDuration>(R.id.images)
            images?.setCurrentItem(4, true)
        }
        return v
    }

}
