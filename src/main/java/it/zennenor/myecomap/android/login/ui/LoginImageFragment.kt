/*
 * Inflates the last image page of the login pager. On API 26 or later, it rebuilds the title so
 * that one fixed ten-character word inside the title string is drawn in a bold custom font through
 * a span. Nothing is kept between calls: each view creation rebuilds the styled text from
 * resources.
 */
package it.zennenor.myecomap.android.login.ui

import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.CustomTypefaceSpan

/**
 * Image fragment of the Login page.
 */
class LoginImageFragment : Fragment() {


    companion object {
        /**
         * Creates a new [LoginImageFragment] instance.
         */
        @JvmStatic
        fun newInstance() = LoginImageFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.login_image_fragment, container, false)
        // We bind the variables
        val textView : TextView = rootView.findViewById(R.id.title)

        // resources.getFont exists only from API 26 (O), so on older devices the title keeps the
        // text and font set by the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Load the font
            val titleText = resources.getString(R.string.login_step1_title)
            val poppinsFont = resources.getFont(R.font.poppins_bold)

            // Apply font
            val spannableString = SpannableStringBuilder(titleText)
            // The span starts at the word's first index and runs ten characters past it. For a
            // title where the word starts at 6, it styles indices 6 to 15, because the end index
            // 16 is exclusive.
            val startIndex = titleText.indexOf("myZENNENOR")
            val endIndex = startIndex + 10  // Length of "myZENNENOR"
            // SPAN_EXCLUSIVE_INCLUSIVE also applies the font to text inserted right after the
            // word.
            spannableString.setSpan(
                CustomTypefaceSpan("", poppinsFont), startIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )

            textView.text = spannableString
        }
        return rootView
    }
}
