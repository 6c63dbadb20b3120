/*
 * Shows the third text page of the login walkthrough, bolds one phrase of its title and moves two
 * pagers that belong to the activity. onCreateView inflates the layout and styles the title on API
 * 26 and up. It then wires the back and next buttons to set the text pager and the image pager,
 * both found through the host activity, to the same index so the two stay aligned.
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

class Step3TextFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance() = Step3TextFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.step3_text_fragment, container, false)
        val title = v.findViewById<TextView>(it.norrezo.android.appengine.library.R.id.title)

        // Resources.getFont exists only from API 26, so on older devices the title keeps the plain
        // text from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val titleString = resources.getString(R.string.login_step3_title)
            val typeface: Typeface = resources.getFont(R.font.poppins_bold)
            val ssb = SpannableStringBuilder(titleString)
            // Render the highlighted part of the title in bold
            var idx = titleString.indexOf("sempre\ninformato")
            // The length 16 counts the searched phrase: six letters, the newline and nine letters,
            // so the bold span covers exactly that phrase.
            ssb.setSpan(CustomTypefaceSpan("", typeface), idx, idx + 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            title.text = ssb
        }

        // Goes back to index 1 on both pagers; with no attached activity the safe calls make the
        // click do nothing.
        v.findViewById<Button>(R.id.button_prev).setOnClickListener {
            val texts = activity?.findViewById<ViewPagerCustomDuration>(R.id.texts)
            texts?.setCurrentItem(1, true)
            val images = activity?.findViewById<ViewPagerCustomDuration>(R.id.images)
            images?.setCurrentItem(1, true)
        }
        // Advances both pagers to index 3, texts first and then images.
        v.findViewById<Button>(R.id.button_next).setOnClickListener {
            val texts = activity?.findViewById<ViewPagerCustomDuration>(R.id.texts)
            texts?.setCurrentItem(3, true)
            val images = activity?.findViewById<ViewPagerCustomDuration>(R.id.images)
            images?.setCurrentItem(3, true)
        }
        return v
    }

}
