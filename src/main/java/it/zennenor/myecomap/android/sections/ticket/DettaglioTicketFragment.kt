/*
 * Shows one ticket's message thread and lets the user post a reply while the ticket is open.
 * onCreate reads the ticket and section from the navigation arguments and installs a back handler.
 * onCreateView builds the header, list and input field, and onActivityCreated subscribes to the
 * shared rows stream and starts the first load. Every request goes through viewModel.getRows, and
 * each response returns on that one stream, where it is routed by action name and kept only when
 * it belongs to the current ticket. A "messaggiTicket" response fills the list and triggers
 * "impostaLetturaTicket", whose reply triggers "listaTicket" and aggiornaBadge, while
 * "rispondiTicket" adds the sent text locally.
 */
package it.zennenor.myecomap.android.sections.ticket

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.CustomTypefaceSpan
import it.zennenor.myecomap.android.model.ListaTicketResponse
import it.zennenor.myecomap.android.model.RispondiTicketResponse
import it.zennenor.myecomap.android.model.Ticket
import it.zennenor.myecomap.android.model.TicketLetturaResponse
import it.zennenor.myecomap.android.model.TicketMessage
import it.zennenor.myecomap.android.model.TicketMessaggiResponse
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.zennenor.myecomap.android.sections.SectionItemFragment
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.showProgressDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DettaglioTicketFragment : SectionItemFragment() {
    /**
     * Null until the first non-empty-or-not "messaggiTicket" response; always replaced with a new
     * list rather than changed in place, and kept across view recreation.
     */
    private var dataSource: List<TicketMessage>? = null
    private var ticket: Ticket? = null
    /**
     * Set only when the view model had to be created, so the remote load runs once per fragment
     * instance and not on every view recreation.
     */
    private var dataNeedsRefresh = false
    /**
     * Assigned in onCreateView; handleBack and sendNewMessage read it, so both need the view to
     * exist.
     */
    private lateinit var textField: EditText
    val args: DettaglioTicketFragmentArgs by navArgs()

    /**
     * Builds a fresh list holding the old items plus the new one (3 messages become 4), hands it
     * to the adapter and scrolls to the end.
     */
    private fun appendMessage(message: TicketMessage) {
        val newDataSource = ArrayList<TicketMessage>()
        dataSource?.let { newDataSource.addAll(it) }
        newDataSource.add(message)
        dataSource = newDataSource.toList()
        (list.adapter as? DettaglioTicketAdapter)?.setItems(dataSource!!)
        list.scrollToPosition(dataSource!!.size)
    }

    /**
     * Whitespace-only text counts as empty and leaves at once; otherwise the user confirms, and
     * choosing to resume just closes the dialog with the typed text kept.
     */
    private fun handleBack() {
        if (textField.text.toString().isNotBlank()) {
            context?.let { ctx ->
                val builder = AlertDialog.Builder(ctx)
                builder.setMessage(getString(R.string.ticket_dismiss_new_message))
                // Back or an outside tap cannot close the dialog, so one of the two buttons must
                // be chosen.
                builder.setCancelable(false)
                builder.setPositiveButton(R.string.ticket_dismiss) { _, _ ->
                    activity?.currentFocus?.let { view ->
                        (activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                            view.windowToken,
                            0
                        )
                        view.clearFocus()
                    }
                    NavHostFragment.findNavController(this@DettaglioTicketFragment).navigateUp()
                }
                builder.setNegativeButton(R.string.ticket_resume) { _, _ ->
                }
                builder.show()
            }
        } else {
            NavHostFragment.findNavController(this).navigateUp()
        }
    }


    /**
     * Runs only with a logged-in user. Without one, no request is made and the progress dialog
     * and the refresh spinner stop.
     */
    private fun loadData() {
        (SessionData["SD_UtenteLoggato"] as? Utente)?.let {
            // The observer matches the response's "idTicket" parameter against ticket?.id, so this
            // key must stay; ticket and its id are assumed set by onCreate.
            val parameters = HashMap<String, Any?>()
            parameters["idTicket"] = ticket!!.id!!
            viewModel?.getRows(
                "messaggiTicket", TicketMessaggiResponse::class.java,
                parameters, "myecomap"
            )
        } ?: run { loading?.dismiss(); swipeContainer.isRefreshing = false }
    }

    /**
     * Sends only when idStato is 1, the same condition that shows the input area, and the text is
     * not blank; in any other case nothing happens.
     */
    private fun sendNewMessage() {
        ticket?.let { it ->
            if (it.idStato != null && it.idStato == 1) {
                if (textField.text.toString().isNotBlank()) {
                    activity?.currentFocus?.let { view ->
                        (activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                            view.windowToken,
                            0
                        )
                        view.clearFocus()
                    }
                    loading = requireContext().showProgressDialog(true)
                    val parameters = HashMap<String, Any?>()
                    // The field is not cleared here, because the observer reads it again to build
                    // the local copy of the message.
                    parameters["Testo"] = textField.text.toString()
                    parameters["idTicket"] = it.id!!
                    viewModel?.getRows(
                        "rispondiTicket", RispondiTicketResponse::class.java,
                        parameters, "myecomap"
                    )
                }
            }
        }
    }

    /**
     * First or full load shows the progress dialog; reloadRemoteData skips it and relies on the
     * refresh spinner.
     */
    override fun loadRemoteData() {
        loading = requireContext().showProgressDialog()
        loadData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A null view model means a new fragment instance, which is the only case that schedules a
        // load.
        if (viewModel == null) {
            dataNeedsRefresh = true
            viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        }

        // Bound to the view's lifecycle, so the observer is removed with the view and added again
        // once per new view.
        viewModel?.rows?.observe(viewLifecycleOwner, Observer { it ->
            it?.let { response ->
                if (response.error == null) {
                    val parameters = response.parameters
                    val idTicket = parameters?.get("idTicket")
                    // Responses for another ticket, or actions carrying no "idTicket" such as
                    // "listaTicket", match no branch and are ignored.
                    if (response.action == "messaggiTicket" && idTicket != null && idTicket == ticket?.id) {
                        loading?.dismiss()
                        // Elements that are not TicketMessage are dropped; a success value that is
                        // not a list leaves dataSource null.
                        dataSource = (response.success as? List<*>)?.filterIsInstance<TicketMessage>()

                        // An empty list updates nothing and sends no read request.
                        dataSource?.let { list ->
                            if (list.isNotEmpty()) {
                                (this.list.adapter as? DettaglioTicketAdapter)?.setItems(dataSource!!)
                                dataSource?.let { items ->
                                    if (items.isNotEmpty()) {
                                        // After a pull-to-refresh the list jumps to the end and
                                        // the spinner stops; on other loads it scrolls there with
                                        // animation.
                                        if (swipeContainer.isRefreshing) {
                                            swipeContainer.isRefreshing = false
                                            this.list.scrollToPosition(items.size)
                                        } else {
                                            this.list.smoothScrollToPosition(items.size)
                                        }
                                    }
                                }
                                // Reuses the same "idTicket" key, so the reply to this request
                                // matches the next branch.
                                val parameters = HashMap<String, Any?>()
                                parameters["idTicket"] = ticket!!.id!!
                                viewModel?.getRows(
                                    "impostaLetturaTicket",
                                    TicketLetturaResponse::class.java, parameters, "myecomap"
                                )
                            }
                        }
                    } else if (response.action == "impostaLetturaTicket" && idTicket != null && idTicket == ticket?.id) {
                        // With no logged-in user the ticket list and badge are not refreshed.
                        val user = SessionData["SD_UtenteLoggato"] as? Utente
                        user?.let {
                            val parameters = HashMap<String, Any?>()
                            parameters["CF"] = user.codiceFiscaleLogin
                            viewModel?.getRows(
                                "listaTicket",
                                ListaTicketResponse::class.java,
                                parameters, "myecomap"
                            )
                            viewModel?.aggiornaBadge(user.codiceFiscaleLogin)
                        }
                    } else if (response.action == "rispondiTicket" && idTicket != null && idTicket == ticket?.id) {
                        // The dialog from sendNewMessage is closed here on a successful response.
                        loading?.dismiss()
                        // Only a non-empty String success counts; the local message takes the
                        // current time and the field's text, which is cleared only after it is
                        // built.
                        if (response.success is String && response.success.isNotEmpty()) {
                            appendMessage(
                                TicketMessage(
                                    0,
                                    ticket!!.id,
                                    0,
                                    SimpleDateFormat(
                                        "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                                        Locale.getDefault()
                                    )
                                        .format(Date()),
                                    textField.text.toString(),
                                    true,
                                    null,
                                    null
                                )
                            )
                            textField.text = null
                        } else {
                            // On failure the text stays in the field, so the user can send it
                            // again.
                            showGeneralError(R.string.error_while_loading)
                        }
                    }
                } else {
                    // For an error from any action, the refresh spinner stops and the error is
                    // shown.
                    swipeContainer.isRefreshing = false
                    showGeneralError(response.error)
                }
            }
        })

        // Runs after the observer is attached, and the flag is cleared first so this block fires
        // once.
        if (dataNeedsRefresh) {
            dataNeedsRefresh = false
            loadRemoteData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Later code dereferences ticket and its id with !!, so both must be present in the
        // arguments.
        ticket = args.ticket
        section = args.section
        sectionItem = args.sectionItem
        // Enabled from the start and registered with this fragment as owner, so back presses go to
        // handleBack only while the fragment is active.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBack()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        layoutId = R.layout.dettaglioticket_fragment
        val result = super.onCreateView(inflater, container, savedInstanceState)
        result?.let { root ->
            root.findViewById<TextView>(R.id.section_item_title).let {
                // The id string is looked up inside the formatted text so that only that part is
                // bold; with id 42, start is the first index of "42" and end is start plus 2.
                val text = getString(R.string.ticket_number, ticket!!.id!!.toString())
                val ssb = SpannableStringBuilder(text)
                val fontBold = ResourcesCompat.getFont(requireContext(), R.font.poppins_bold)
                val start = text.indexOf(ticket!!.id!!.toString())
                val end = start + ticket!!.id!!.toString().length
                ssb.setSpan(
                    CustomTypefaceSpan("", fontBold), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                it.text = ssb
                it.setTextColor(Color.parseColor("#9B51E0"))
            }
            list.let {
                // A new adapter is created on each view creation, so it must be filled again from
                // dataSource.
                it.adapter = DettaglioTicketAdapter(requireContext())
                // A recreated view shows the messages already loaded, as no reload runs then.
                dataSource?.let { items -> (it.adapter as DettaglioTicketAdapter).setItems(items) }
                it.layoutManager = object : LinearLayoutManager(
                    activity,
                    RecyclerView.VERTICAL,
                    false
                ) {
                }
            }
            root.findViewById<TextView>(R.id.subject).let {
                it.text = ticket?.oggetto
            }
            // Shown only when idStato is 1, which matches the guard in sendNewMessage.
            root.findViewById<ConstraintLayout>(R.id.new_message_container).let {
                it.visibility =
                    if (ticket?.idStato == 1) View.VISIBLE else View.GONE
            }
            // Fixed after the view is built; handleBack and sendNewMessage rely on it.
            textField = root.findViewById(R.id.field)
            root.findViewById<View>(R.id.new_message_button).setOnClickListener {
                sendNewMessage()
            }
        }
        return result
    }

    /**
     * Pull-to-refresh path; no progress dialog is opened, and the observer stops the spinner.
     */
    override fun reloadRemoteData() {
        loadData() // this doesn't refresh USER and SECTION BUT ONLY THE SPECIFIC "SHOW DATA"
    }
}
