/*
 * Opens the three sheet activities with their string extras and checks what each shows and how
 * each closes. ComingSoonActivity is checked for its text, its button that starts a VIEW intent
 * and its close button. DescriptionActivity is checked for its title, for links from both HTML and
 * linkified text, and for closing on a downward drag. DescriptionWebViewActivity is checked for
 * its coloured title and for the HTML it hands to the WebView. Started intents are read back
 * through the activity's shadow.
 */
package it.zennenor.myecomap.android

import android.content.Intent
import android.graphics.Color
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The three sheets: coming soon, text description with links, HTML description in a WebView. */
@RunWith(RobolectricTestRunner::class)
class SheetsTest {

    /**
     * Every extra is put as a String under its key, and setup() runs create, start and resume, so
     * views exist when the test reads them.
     */
    private inline fun <reified T : android.app.Activity> open(vararg extras: Pair<String, String>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), T::class.java)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** A quick downward drag of 300 px, as a finger closing a sheet. */
    private fun swipeDown(view: View) {
        // All three events share downTime t. Their event times are t, t+40 and t+80 ms, and y goes
        // 10, 150, 310 at a fixed x of 50, so the view receives the drag through its normal touch
        // dispatch.
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 310f)
            .forEachIndexed { i, (action, y) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40L, action, 50f, y, 0)) }
    }

    @Test
    fun comingSoonShowsItsTextOpensTheSiteAndCloses() {
        val activity = open<ComingSoonActivity>()
        assertFalse(activity.supportActionBar!!.isShowing)
        assertTrue(activity.findViewById<TextView>(R.id.description).text.startsWith("Presto disponibile"))

        activity.findViewById<View>(R.id.button_connect).performClick()
        // nextStartedActivity removes and returns the intent the click started. It is null if
        // nothing was started, and then the next line throws.
        val site = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, site.action)
        assertEquals("https://www.company.example", site.dataString)

        activity.findViewById<View>(R.id.close).performClick()
        // isFinishing is true only once the close click has called finish().
        assertTrue(activity.isFinishing)
    }

    @Test
    fun descriptionShowsTitleAndKeepsHtmlLinksClickableNextToLinkifiedOnes() {
        val activity = open<DescriptionActivity>(
            "Arg_Title" to "Indici sintetici",
            "Arg_Text" to "Leggi <a href=\"https://www.company.example/indici\">la guida</a> o scrivi a info@company.example")
        assertEquals("Indici sintetici", activity.findViewById<TextView>(R.id.title).text.toString())
        val description = activity.findViewById<TextView>(R.id.description)
        val text = description.text as Spanned
        // The plain text keeps the anchor's visible words and drops its markup.
        assertEquals("Leggi la guida o scrivi a info@company.example", text.toString())

        // Linkify drops URLSpans; the HTML link survives as the clickable span made from it.
        val guide = text.getSpans(0, text.length, ClickableSpan::class.java).single { it !is URLSpan }
        assertEquals("la guida", text.substring(text.getSpanStart(guide), text.getSpanEnd(guide)))
        // Clicking the span must start an intent whose data is the anchor's href.
        guide.onClick(description)
        assertEquals("https://www.company.example/indici", shadowOf(activity).nextStartedActivity.dataString)
        // single() requires exactly one URLSpan, the one linkify made for the e-mail address, with
        // the mailto scheme.
        assertEquals("mailto:info@company.example", text.getSpans(0, text.length, URLSpan::class.java).single().url)
    }

    @Test
    fun descriptionClosesOnSwipeDownOnItsHandleOrTitle() {
        // A fresh activity is opened for each id because the previous one is already finishing
        // after its swipe.
        for (id in listOf(R.id.handle_container, R.id.title)) {
            val activity = open<DescriptionActivity>("Arg_Title" to "Titolo", "Arg_Text" to "Testo")
            swipeDown(activity.findViewById(id))
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun webViewSheetShowsHtmlUnderItsColouredTitle() {
        val html = "<html><body><h1>Simulatore</h1><p>Come si calcola la rendita.</p></body></html>"
        val activity = open<DescriptionWebViewActivity>(
            "Arg_Title" to "Informazioni", "Arg_TitleColor" to "#C0392B", "Arg_Text" to html)
        val title = activity.findViewById<TextView>(R.id.title)
        assertEquals("Informazioni", title.text.toString())
        // The title's colour comes from the Arg_TitleColor extra, parsed the same way as here.
        assertEquals(Color.parseColor("#C0392B"), title.currentTextColor)
        // The shadow records the last loadDataWithBaseURL call, and both data and mime type must
        // match exactly.
        val loaded = shadowOf(activity.findViewById<WebView>(R.id.description)).lastLoadDataWithBaseURL
        assertEquals(html, loaded.data)
        assertEquals("text/html", loaded.mimeType)
        assertFalse(activity.supportActionBar!!.isShowing)
    }
}
