/*
 * Shows a title and an HTML body received as the optional intent extras "Arg_Title" and
 * "Arg_Text". A missing extra leaves that view as the layout defines it. The body is parsed into
 * spans and copied into a mutable builder. Each URLSpan is passed to makeLinkClickable, and then
 * the text is set with a movement method so taps reach the links. A downward swipe on the title or
 * on the handle container finishes the activity.
 */
package it.zennenor.myecomap.android

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import it.zennenor.myecomap.android.common.OnSwipeTouchListener
import it.norrezo.android.appengine.library.common.makeLinkClickable

class DescriptionActivity : AppCompatActivity()
{
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_description)
        supportActionBar?.hide()
        supportActionBar?.setDisplayUseLogoEnabled(false)

        val title = intent.getStringExtra("Arg_Title")
        val text = intent.getStringExtra("Arg_Text")

        if (title != null)
        {
            // The title view's id comes from the library's R class, not from this app's R, so the
            // layout must contain a view with that library id.
            findViewById<TextView>(it.norrezo.android.appengine.library.R.id.title).apply {
                setText(title)
                setOnTouchListener(object: OnSwipeTouchListener(this@DescriptionActivity) {
                    override fun onSwipeDown() {
                        super.onSwipeDown()
                        finish()
                    }
                })
            }
        }
        if (text != null)
        {
            findViewById<TextView>(R.id.description).apply {
                var spanned: Spanned
                // The API 24 split mirrors the one in ComingSoonActivity: the flagged overload is
                // missing on older platforms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
                }
                else
                {
                    @Suppress("DEPRECATION")
                    spanned = Html.fromHtml(text)
                }
                // The Spanned returned by fromHtml is copied into a SpannableStringBuilder, so
                // makeLinkClickable receives a mutable Spannable rather than the parsed result.
                val spannable = SpannableStringBuilder(spanned)
                // set clickable links
                val spans = spannable.getSpans(0, spanned.length, URLSpan::class.java)
                for (span in spans)
                    makeLinkClickable(spannable, span, this@DescriptionActivity)
                setText(spannable)
                // Clickable spans in a TextView do not react to taps unless a LinkMovementMethod
                // is installed.
                movementMethod = LinkMovementMethod.getInstance()
                // This runs after setText, so it scans the text already in the view for plain web
                // addresses, email addresses and phone numbers.
                Linkify.addLinks(this, Linkify.ALL)
            }
        }
        findViewById<ConstraintLayout>(R.id.handle_container).setOnTouchListener(object: OnSwipeTouchListener(this) {
            override fun onSwipeDown() {
                super.onSwipeDown()
                finish()
            }
        })
    }
}
