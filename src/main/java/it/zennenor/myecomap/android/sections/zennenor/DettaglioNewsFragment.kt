/*
 * Shows one news item received through navigation arguments: its title, its HTML description with
 * clickable links, and its date in the device's long date style. onCreate copies the Notizia out
 * of the arguments before onCreateView runs. onCreateView fills the inflated layout only when that
 * item is non-null. The date is first parsed with a pattern that has no milliseconds, then with
 * one that has milliseconds, and it stays blank if both attempts fail.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Notizia
import it.norrezo.android.appengine.library.common.fixTimeZone
import it.norrezo.android.appengine.library.common.makeLinkClickable
import it.norrezo.android.appengine.library.common.addTopInset
import java.text.SimpleDateFormat
import java.util.Locale

class DettaglioNewsFragment : Fragment() {

    /**
     * navArgs builds DettaglioNewsFragmentArgs from the fragment's arguments on first access, so a
     * missing or null "notizia" throws at that point.
     */
    private val args: DettaglioNewsFragmentArgs by navArgs()

    /**
     * Nullable so that onCreateView can skip filling the views when it is unset; onCreate assigns
     * it from args.
     */
    private var notizia: Notizia? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notizia = args.notizia
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.dettaglio_news_fragment, container, false)
        // The cast assumes the host is MainActivity; any other host activity throws
        // ClassCastException here.
        view.addTopInset((activity as MainActivity).topMargin)

        notizia?.let { notizia ->

            view.findViewById<TextView>(it.norrezo.android.appengine.library.R.id.title).text = notizia.titolo
            val date = view.findViewById<TextView>(R.id.date)
            val text = view.findViewById<TextView>(R.id.text)

            // Tabs are stripped and a null description becomes an empty string before parsing. API
            // 24 and above uses compact mode, while older versions use the single-argument
            // fromHtml.
            text.text = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(
                    notizia.descrizione?.replace("\t", "").orEmpty(),
                    Html.FROM_HTML_MODE_COMPACT
                ) else Html.fromHtml(notizia.descrizione?.replace("\t", "").orEmpty())).let { sequence ->
                SpannableStringBuilder(sequence).apply {
                    // Copying the parsed text into a SpannableStringBuilder gives it spans that
                    // can be changed. Every URLSpan that the HTML produced is then passed to
                    // makeLinkClickable along with the builder and this fragment.
                    getSpans(0, sequence.length, URLSpan::class.java).forEach {
                        makeLinkClickable(
                            this,
                            it,
                            this@DettaglioNewsFragment
                        )
                    }
                }
            }

            // Without LinkMovementMethod, link spans in a TextView do not respond to taps.
            text.movementMethod = LinkMovementMethod.getInstance()

            // Linkify.ALL also turns web addresses, email addresses and phone numbers that appear
            // as plain text into links.
            Linkify.addLinks(text, Linkify.ALL)
            // ZZZZZ accepts an ISO 8601 offset written with a colon. fixTimeZone is applied to the
            // raw string before each parse attempt.
            val inFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
            if (notizia.dataNotizia != null) {
                try {
                    inFormat.parse(notizia.dataNotizia!!.fixTimeZone())?.let {

                        // Only the calendar date is shown, in the default locale's LONG style; the
                        // time of day is dropped.
                        val formattedDate =
                            SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG).format(it)
                        date.text = formattedDate
                    }
                } catch (e: Exception) {
                    // This fallback pattern adds milliseconds. If it fails too, the date is left
                    // empty.
                    val inFormat2 =
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault())
                    (try { inFormat2.parse(notizia.dataNotizia!!.fixTimeZone()) } catch (e: Exception) { null })?.let {
                        val formattedDate =
                            SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG).format(it)
                        date.text = formattedDate
                    }
                }
            }
        }
        // The view is returned even when notizia is null, in which case title, date and text keep
        // whatever the layout defines.
        return view
    }

}
