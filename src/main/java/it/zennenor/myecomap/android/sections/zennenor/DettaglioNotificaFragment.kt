/*
 * Shows one notification received through navigation and marks it as read on the server. onCreate
 * copies the argument into notifica, and onCreateView fills the title, HTML body and date from it.
 * onActivityCreated, which runs after both, sends the impostaLetturaNotifica request through the
 * shared CommonViewModel. When that response comes back without error, the observer reloads
 * elencoNotifiche and refreshes the badge for the logged-in user's codiceFiscaleLogin taken from
 * SessionData.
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
import androidx.lifecycle.ViewModelProvider

import androidx.navigation.fragment.navArgs

import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Notifica
import it.zennenor.myecomap.android.model.Notifica_ImpostaLetturaResponse
import it.zennenor.myecomap.android.model.Notifiche_CodiceFiscaleResponse
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.addTopInset
import it.norrezo.android.appengine.library.common.fixTimeZone
import it.norrezo.android.appengine.library.common.makeLinkClickable

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Pagina dettaglio notifica
 */
class DettaglioNotificaFragment : Fragment() {

    // SafeArgs vars.
    val args: DettaglioNotificaFragmentArgs by navArgs()
    /**
     * Copied from args in onCreate, so it is filled before onCreateView and onActivityCreated read
     * it.
     */
    private var notifica: Notifica? = null

    /**
     * Viewmodel.
     */
    var viewModel: CommonViewModel? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Created only when nothing was assigned beforehand, so a viewModel set from outside is
        // kept; otherwise it is scoped to this fragment through ViewModelProvider(this).
        if (viewModel == null) {
            viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        }

        // The observer follows the view lifecycle and is registered before the read request below
        // is sent. rows carries the action name of the request that produced it, so only the
        // impostaLetturaNotifica response triggers the reload.
        viewModel?.rows?.observe(viewLifecycleOwner) { rows ->

            if (rows == null)
                return@observe

            // The list and badge are reloaded only after a successful read mark; if no Utente is
            // stored in the session, nothing is reloaded.
            if (rows.error == null && rows.action == "impostaLetturaNotifica") {

                (SessionData.get("SD_UtenteLoggato") as? Utente)?.let {
                    val parms: HashMap<String, Any?> = HashMap()
                    parms["CodiceFiscale"] = it.codiceFiscaleLogin
                    viewModel?.getRows("elencoNotifiche", Notifiche_CodiceFiscaleResponse::class.java, parms)
                    viewModel?.aggiornaBadge(it.codiceFiscaleLogin)
                }
            }
        }

        var parms: HashMap<String, Any?> = HashMap()
        // The read request needs only the notification id.
        parms["idNotifica"] = notifica!!.idNotifica!!
        viewModel?.getRows("impostaLetturaNotifica", Notifica_ImpostaLetturaResponse::class.java, parms)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notifica = args.notifica
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.dettaglio_notifica_fragment, container, false)
        view.addTopInset((activity as MainActivity).topMargin)

        if (notifica != null) {

            val title = view.findViewById<TextView>(it.norrezo.android.appengine.library.R.id.title)
            val date = view.findViewById<TextView>(R.id.date)
            val text = view.findViewById<TextView>(R.id.text)

            title.text = notifica!!.titolo
            // From API 24 the two-argument fromHtml with compact mode is used, and older versions
            // take the one-argument form; in both cases tabs are removed and a null testo becomes
            // an empty body.
            val finalText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(notifica!!.testo?.replace("\t","") ?: "", Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(notifica!!.testo?.replace("\t","") ?: "")
            }
            // The parsed text is copied into a builder so the URLSpans produced by fromHtml can be
            // passed to makeLinkClickable together with this fragment.
            val spannableString = SpannableStringBuilder(finalText) // convert CharSequence to Editable
            val spans = spannableString.getSpans(0, finalText.length, URLSpan::class.java)
            for (span in spans) {
                spannableString.makeLinkClickable(span, this)
            }
            text.text = spannableString

            // LinkMovementMethod lets the TextView pass taps to its spans, and Linkify then adds
            // links for the patterns that Linkify.ALL recognizes in the text.
            text.movementMethod = LinkMovementMethod.getInstance()
            Linkify.addLinks(text, Linkify.ALL)

            // The first attempt uses the pattern without milliseconds, so a value with a
            // fractional part such as ":30.123" fails here and is retried in the catch block with
            // the .SSS pattern; a parsed date is shown in the device's long date style.
            var inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())

            notifica!!.data?.let {
                try {
                    val d = inputFormat.parse(it.fixTimeZone())
                    if (d != null) {
                        date.text = DateFormat.getDateInstance(DateFormat.LONG).format(d)
                    }
                }
                catch (e: Exception) {
                    // fall back to the format with milliseconds
                    inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault())
                    // If this format also fails, the date is left empty.
                    val d = try { inputFormat.parse(it.fixTimeZone()) } catch (e: Exception) { null }
                    if (d != null) {
                        date.text = DateFormat.getDateInstance(DateFormat.LONG).format(d)
                    }
                }
            }
        }

        return view
    }
}
