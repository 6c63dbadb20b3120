/*
 * Works like DescriptionActivity, but renders the "Arg_Text" HTML in a WebView instead of a
 * TextView. It also accepts an optional "Arg_TitleColor" extra to tint the title. Each extra is
 * independent: a null value skips its step. A downward swipe on the title or on the handle
 * container finishes the activity.
 */
package it.zennenor.myecomap.android

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import it.zennenor.myecomap.android.common.OnSwipeTouchListener

class DescriptionWebViewActivity : AppCompatActivity()
{
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_description_webview)
        supportActionBar?.hide()
        supportActionBar?.setDisplayUseLogoEnabled(false)

        val title = intent.getStringExtra("Arg_Title")
        val titleColor = intent.getStringExtra("Arg_TitleColor")
        val text = intent.getStringExtra("Arg_Text")

        if (title != null)
        {
            findViewById<TextView>(it.norrezo.android.appengine.library.R.id.title).apply {
                setText(title)
                setOnTouchListener(object: OnSwipeTouchListener(this@DescriptionWebViewActivity) {
                    override fun onSwipeDown() {
                        super.onSwipeDown()
                        finish()
                    }
                })
                // The colour is applied only inside the title branch, so a colour sent without a
                // title is ignored.
                if (titleColor != null) {
                    // Color.parseColor accepts forms such as "#FF0000" (opaque red) or "#80FF0000"
                    // (half-transparent red). An unrecognised string makes it throw
                    // IllegalArgumentException during onCreate.
                    setTextColor(Color.parseColor(titleColor))
                }
            }
        }
        if (text != null)
        {
            findViewById<WebView>(R.id.description).apply {
                // With a null base URL, the HTML is loaded as a standalone document. Passing the
                // text through loadDataWithBaseURL with "UTF-8" avoids the escaping that loadData
                // needs for non-ASCII characters.
                loadDataWithBaseURL(null, text, "text/html", "UTF-8", null)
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
