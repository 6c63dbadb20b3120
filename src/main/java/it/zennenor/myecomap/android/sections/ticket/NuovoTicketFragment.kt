/*
 * Every request goes through one CommonViewModel and its single rows stream, so onResult sorts
 * replies by their action name and ignores any other, such as the listaTicket refresh it starts
 * itself. The view model lives with the fragment, not its view: categories are fetched once, and
 * when only the view is rebuilt the kept list is shown again. send checks the form before it asks
 * for nuovoTicket, and the id in the reply decides success.
 */
package it.zennenor.myecomap.android.sections.ticket

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.addTopInset
import it.norrezo.android.appengine.library.common.showProgressDialog
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.CategoriaTicket
import it.zennenor.myecomap.android.model.ListaTicketResponse
import it.zennenor.myecomap.android.model.NuovoTicketResponse
import it.zennenor.myecomap.android.model.ResultRows
import it.zennenor.myecomap.android.model.TicketCategoriaResponse
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.CommonViewModel

/**
 * Opens a new ticket: the member picks a category (the caller's preselected one when the list has
 * it), writes a subject and a message and sends them. On success "listaTicket" is asked again, so
 * the ticket hub and the unread badge, which observe that action, show the new ticket, and the
 * screen closes. Reached from the ticket hub, the simulator results and the home edit screens.
 */
class NuovoTicketFragment : Fragment() {

    val args: NuovoTicketFragmentArgs by navArgs()

    private var viewModel: CommonViewModel? = null
    private var loading: AlertDialog? = null
    private var categories: List<CategoriaTicket> = emptyList()

    private lateinit var categorySpinner: Spinner
    private lateinit var subjectField: EditText
    private lateinit var messageField: EditText

    /**
     * Read from SessionData on each use; null when nobody is logged in, in which case send does
     * nothing.
     */
    private val user get() = SessionData["SD_UtenteLoggato"] as? Utente

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.nuovoticket_fragment, container, false)
        // The host must be MainActivity, or this cast throws.
        root.addTopInset((activity as MainActivity).topMargin)
        root.findViewById<TextView>(R.id.section_title).apply {
            text = args.section.title
            args.section.color?.let { setTextColor(Color.parseColor(it)) }
        }
        categorySpinner = root.findViewById(R.id.category)
        subjectField = root.findViewById(R.id.subject)
        messageField = root.findViewById(R.id.field)
        root.findViewById<Button>(R.id.send_button).setOnClickListener { send() }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewModel outlives a rebuilt view, so null here means this is the fragment's first view.
        val firstTime = viewModel == null
        if (firstTime) viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        // Observed with the view's lifecycle, so each rebuilt view registers its own observer and
        // the old one goes with the old view.
        viewModel?.rows?.observe(viewLifecycleOwner) { rows -> rows?.let { onResult(it) } }
        if (firstTime) {
            loading = requireContext().showProgressDialog()
            // The reply comes back as action categorieTicket in onResult, which dismisses the
            // dialog raised just above.
            viewModel?.getRows("categorieTicket", TicketCategoriaResponse::class.java, null, "myecomap")
        } else {
            showCategories()
        }
    }

    private fun onResult(rows: ResultRows) {
        when (rows.action) {
            "categorieTicket" -> {
                loading?.dismiss()
                // return showError(...) returns its Unit and ends the branch, leaving the previous
                // categories in place.
                if (rows.error != null) return showError(rows.error)
                categories = (rows.success as? List<*>)?.filterIsInstance<CategoriaTicket>() ?: emptyList()
                showCategories()
            }
            "nuovoTicket" -> {
                loading?.dismiss()
                if (rows.error != null) return showError(rows.error)
                // The service answers the new ticket's id; an empty answer means nothing was stored.
                if ((rows.success as? String).isNullOrEmpty()) return showError(R.string.error_while_loading)
                user?.let {
                    viewModel?.getRows("listaTicket", ListaTicketResponse::class.java, mapOf("CF" to it.codiceFiscaleLogin), "myecomap")
                    viewModel?.aggiornaBadge(it.codiceFiscaleLogin)
                }
                // The fields are emptied before navigateUp leaves the screen.
                messageField.text = null
                subjectField.text = null
                findNavController().navigateUp()
            }
        }
    }

    private fun showCategories() {
        // Names map one to one onto categories, so a spinner position indexes the same list in
        // send; a category without a name shows as an empty entry.
        categorySpinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, categories.map { it.nome ?: "" })
            .apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
        // indexOfFirst gives -1 when no category has the caller's id, and the spinner then stays
        // on its first entry.
        val preselected = categories.indexOfFirst { it.id == args.preselectedCategory }
        if (preselected >= 0) categorySpinner.setSelection(preselected)
    }

    private fun send() {
        // getOrNull covers an empty list, where selectedItemPosition is INVALID_POSITION (-1) and
        // no category is taken.
        val category = categories.getOrNull(categorySpinner.selectedItemPosition)
        val subject = subjectField.text.toString().trim()
        val message = messageField.text.toString().trim()
        // Trimmed before the check, so a subject of only spaces counts as empty and raises
        // ticket_campi_obbligatori.
        if (category?.id == null || subject.isEmpty() || message.isEmpty()) return showError(R.string.ticket_campi_obbligatori)
        // Without a logged-in user nothing is sent and no message is shown.
        val utente = user ?: return
        // Dismissed by the nuovoTicket branch of onResult on success, on error and on an empty id
        // alike.
        loading = requireContext().showProgressDialog(true)
        viewModel?.getRows(
            "nuovoTicket", NuovoTicketResponse::class.java,
            mapOf("CF" to utente.codiceFiscaleLogin, "idCategoria" to category.id, "Oggetto" to subject, "Testo" to message),
            "myecomap"
        )
    }

    private fun showError(error: Any) {
        val message = when (error) {
            is String -> error
            is Int -> getString(error)
            else -> getString(R.string.error_while_loading)
        }
        // context is null once the fragment is detached, e.g. when a reply arrives after the
        // screen closed; nothing is shown then.
        context?.let { AlertDialog.Builder(it).setMessage(message).setPositiveButton(R.string.ok) { _, _ -> }.show() }
    }

    /** The rows observer answers for every action it was registered for: let go of it. */
    override fun onDestroy() {
        super.onDestroy()
        viewModel?.detachObservers()
    }
}
