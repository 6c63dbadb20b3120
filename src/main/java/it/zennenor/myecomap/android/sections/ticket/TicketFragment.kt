/*
 * Shows the ticket section of the logged-in user as one row per ticket status, each with a ticket
 * count and a count of new tickets. Pull-to-refresh and session changes of the logged-in user
 * start a request through CommonViewModel. The rows LiveData observer sorts the returned tickets
 * by status and hands the counts to TicketAdapter. A row click opens the ticket list for that
 * status, and an idTicket set on MainActivity opens its status list directly. onCreateView must
 * run before the observer fires, because the observer uses list, swipeContainer and dataSource set
 * there.
 */
package it.zennenor.myecomap.android.sections.ticket

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.ListaTicketResponse
import it.zennenor.myecomap.android.model.ResultRows
import it.zennenor.myecomap.android.model.Ticket
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import it.norrezo.android.appengine.library.common.addTopInset
import it.norrezo.android.appengine.library.common.showProgressDialog
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionManager

class TicketFragment : Fragment(), TicketAdapter.ItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    companion object {
        fun newInstance() = TicketFragment()
    }

    /**
     * Fixed to "ticket" in onCreateView; the section with this id supplies the title, image,
     * colour and rows.
     */
    private lateinit var sectionId: String
    lateinit var list: RecyclerView
    lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var headerImageView: ImageView
    /**
     * The section whose items are the status rows; most uses below dereference it and its items
     * with !!, so both must be present once the view exists.
     */
    var dataSource: Section? = null
    var viewModel: CommonViewModel? = null
    var loading: AlertDialog? = null
    var sessionDataObserver: SessionDataKeyObserver? = null
    /**
     * Set when the view model is first created or when the session user changes while isFocused is
     * false; consumed and cleared at the end of onActivityCreated.
     */
    private var dataNeedsRefresh = false
    var isFocused = false

    /**
     * One entry per section item, in item order: numbers holds the ticket count for that item's
     * status, unread the count of those tickets whose nuovo is 1.
     */
    private var numbers: Array<Int>? = null
    private var unread: Array<Int>? = null

    /**
     * Last successful result, passed on to the list screen; null until the first result arrives.
     */
    private var tickets: List<Ticket>? = null

    /**
     * A request is made only when a user is in the session, and that user's fiscal code is the
     * only parameter sent. Without a user the progress dialog and the refresh spinner stop.
     */
    private fun loadData() {
        (SessionData["SD_UtenteLoggato"] as? Utente)?.let { utenteLoggato ->
            val body: HashMap<String, Any?> = HashMap()
            // The fiscal code is the only request parameter, so the server picks the tickets by
            // this user alone.
            body["CF"] = utenteLoggato.codiceFiscaleLogin
            // The result comes back asynchronously through viewModel.rows, whose observer in
            // onActivityCreated stops both progress indicators.
            viewModel?.getRows("listaTicket", ListaTicketResponse::class.java, body,"myecomap")
        } ?: run { loading?.dismiss(); swipeContainer.isRefreshing = false }
    }

    /**
     * Dismissing first keeps at most one progress dialog open when loads overlap.
     */
    private fun loadRemoteData() {
        val context = requireContext()
        loading?.dismiss()
        loading = context.showProgressDialog()
        loadData()
    }

    /**
     * Used by pull-to-refresh, where the swipe spinner already shows progress, so no dialog is
     * opened.
     */
    private fun reloadRemoteData() {
        loadData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view model survives view recreation in this instance, so only its first creation
        // asks for a load; later views get the last rows again from the LiveData.
        if (viewModel == null) {
            dataNeedsRefresh = true
            viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        }

        // configura un observer sul risultato del viewmodel
        viewModel?.rows?.observe(viewLifecycleOwner, fun(rows: ResultRows) {
            // la richiesta è terminata, blocca l'indicatore di progresso
            loading?.dismiss()
            // Reached on success and on error, so both indicators stop in either case.
            swipeContainer.isRefreshing = false
            if (rows.error == null) {

                // inizializza array numeri e array unread
                numbers = Array(dataSource!!.items!!.size) { 0 }
                // Reset to zero on every successful result, so an empty or non-list result shows 0
                // on every row.
                unread = Array(dataSource!!.items!!.size) { 0 }

                // Elements that are not Ticket are dropped; a success value that is not a List
                // leaves tickets null.
                tickets = (rows.success as? List<*>)?.filterIsInstance<Ticket>()
                tickets?.let {
                    if (it.isNotEmpty()){
                        var numAperti = 0
                        var numAttesa = 0
                        var numRisolti = 0
                        var numNonRisolvibili = 0
                        var nuoviAperti = 0
                        var nuoviAttesa = 0
                        var nuoviRisolti = 0
                        var nuoviNonRisolvibili = 0
                        // Status 4 also adds to the resolved count, but its new tickets do not.
                        // Example: statuses 1, 3, 4, 4 with nuovo = 1 on one status-4 ticket give
                        // aperti 1, risolti 3, non risolvibili 2, nuoviNonRisolvibili 1,
                        // nuoviRisolti 0. Null or other statuses are skipped.
                        it.forEach { ticket ->
                            if(ticket.idStato != null) {
                                when (ticket.idStato) {
                                    1 -> {numAperti++
                                        if(ticket.nuovo == 1) nuoviAperti++}
                                    2 -> {numAttesa++
                                        if(ticket.nuovo == 1) nuoviAttesa++}
                                    3 -> {numRisolti++
                                        if(ticket.nuovo == 1) nuoviRisolti++}
                                    4 -> {numNonRisolvibili++
                                        numRisolti++
                                        if(ticket.nuovo == 1) nuoviNonRisolvibili++}
                                    else -> {}
                                }
                            }
                        }
                        // Counts reach a row only when its title matches exactly one of the four
                        // strings below; any other title shows 0.
                        dataSource?.items?.indices?.forEach {position ->

                            when(dataSource!!.items!![position].title){
                                "Ticket in attesa" -> {
                                    numbers!![position] = numAttesa
                                    unread!![position] = nuoviAttesa
                                }
                                "Ticket aperti" -> {
                                    numbers!![position] = numAperti
                                    unread!![position] = nuoviAperti
                                }
                                "Ticket risolti" -> {
                                    numbers!![position] = numRisolti
                                    unread!![position] = nuoviRisolti
                                }
                                "Ticket non risolvibili" -> {
                                    numbers!![position] = numNonRisolvibili
                                    unread!![position] = nuoviNonRisolvibili
                                }
                                else -> {
                                    numbers!![position] = 0
                                    unread!![position] = 0
                                }
                            }
                        }
                    }
                }
                (list.adapter as? TicketAdapter)?.setItems(dataSource!!.items!!.toTypedArray(), numbers!!, unread!!)
                (list.adapter as? TicketAdapter)?.setClickListener(this)

                // se l'activity indica un ticket, aprilo direttamente
                if ((activity as? MainActivity)?.idTicket != null){
                    // The ticket is found by comparing its id with idTicket converted to Int.
                    // idTicket is cleared after this block whether or not a ticket matched, so the
                    // request is handled once.
                    val indexOfTicket = tickets!!.indexOfFirst { ticket ->
                        ticket.id == ((activity as? MainActivity)?.idTicket)!!.toInt()
                    }
                    // Navigation needs both a matching ticket and a known status; otherwise only
                    // the list is shown.
                    if ((indexOfTicket >= 0) && (tickets!![indexOfTicket].idStato != null)){
                        // The list's header is the section item of the ticket's status (the row
                        // onItemClick opens for it), not the item at the ticket's index.
                        val idStato = tickets!![indexOfTicket].idStato!!
                        // If no section item's title maps to the ticket's status, nothing is
                        // opened.
                        dataSource!!.items!!.firstOrNull { statoOf(it.title) == idStato }?.let { item ->
                        findNavController().navigate(TicketFragmentDirections.actionTicketFragmentToListaTicketFragmentNoAnimation(idStato,tickets?.toTypedArray(),dataSource!!,
                            item, (activity as? MainActivity)?.idTicket))
                        }
                    }
                    (activity as? MainActivity)?.idTicket = null

                }

            }
            else showGeneralError(rows.error!!)
        })

        // The session observer is registered once per fragment instance, so recreating the view
        // does not add duplicate observers. It is removed in onDestroy.
        if (sessionDataObserver == null) {

            // osserva la variabile di sessione dell'utente loggato
            sessionDataObserver = object: SessionDataKeyObserver {
                // A failed session update is ignored; the list keeps its current data.
                override fun onUpdateFailed(key: String, error: Any) {
                }

                // Only a change of the logged-in user reloads; when the fragment is not focused,
                // the reload waits until onActivityCreated runs again.
                override fun onSessionDataUpdated(key: String) {
                    if (key == "SD_UtenteLoggato") {
                        if (isFocused) {
                            loadRemoteData()
                        } else {
                            dataNeedsRefresh = true
                        }
                    }
                }
            }
            SessionData.addObserver("SD_UtenteLoggato", sessionDataObserver!!)
        }

        if (dataNeedsRefresh) {
            dataNeedsRefresh = false
            loadRemoteData()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Set before the section lookup below, which matches on it.
        sectionId = "ticket"

        val root = inflater.inflate(R.layout.ticket_fragment, container, false)
        // The cast requires the host activity to be MainActivity.
        root.addTopInset((activity as MainActivity).topMargin)

        val title = root.findViewById<TextView>(it.norrezo.android.appengine.library.R.id.title)
        list = root.findViewById(R.id.list)
        swipeContainer = root.findViewById(R.id.swipe_container)
        headerImageView = root.findViewById(R.id.header_image)

        // first throws if no section has this id; a null sections list leaves dataSource null, and
        // the adapter line below then throws on !!.
        dataSource = SectionManager.model.sections?.first { section ->
            section.id == sectionId
        }

        dataSource?.let { dataSource ->
            title.text = dataSource.title
            dataSource.image?.let { imageKey ->
                val resourceId = resources.getIdentifier(imageKey.replace(".", "_"), "drawable", (activity)?.packageName)
                headerImageView.setImageDrawable(resources.getDrawable(resourceId, null))
            }

            // imposta il colore del titolo
            title.setTextColor(Color.parseColor(dataSource.color))
        }

        // A pull on the list calls onRefresh, which reloads without a dialog.
        swipeContainer.setOnRefreshListener(this)

        // The adapter starts without counts; the rows observer fills it with setItems.
        list.adapter = TicketAdapter(requireContext(), dataSource!!)

        list.layoutManager = object : LinearLayoutManager(activity, RecyclerView.VERTICAL, false) {
        }

        // The new-ticket screen receives the same section as its data source.
        root.findViewById<Button>(R.id.nuovoticket_button).setOnClickListener{
            findNavController().navigate(TicketFragmentDirections.actionTicketFragmentToNuovoTicketFragment(dataSource!!))
        }

        return root
    }

    /**
     * The status ids sent per title match statoOf. tickets is passed as it stands, so before the
     * first result the list screen gets null. The last argument is null because no ticket is
     * preselected, and a title outside the four does nothing.
     */
    override fun onItemClick(view: View?, position: Int) {

        when (dataSource!!.items!![position].title){
            "Ticket in attesa" -> findNavController().navigate(TicketFragmentDirections.actionTicketFragmentToListaTicketFragment(2,tickets?.toTypedArray(),dataSource!!,dataSource!!.items!![position],null))
            "Ticket aperti" -> findNavController().navigate(TicketFragmentDirections.actionTicketFragmentToListaTicketFragment(1,tickets?.toTypedArray(),dataSource!!,dataSource!!.items!![position],null))
            "Ticket risolti" -> findNavController().navigate(TicketFragmentDirections.actionTicketFragmentToListaTicketFragment(3,tickets?.toTypedArray(),dataSource!!,dataSource!!.items!![position],null))
            "Ticket non risolvibili" -> findNavController().navigate(TicketFragmentDirections.actionTicketFragmentToListaTicketFragment(4,tickets?.toTypedArray(),dataSource!!,dataSource!!.items!![position],null))
        }

    }

    /** The status whose list a row of this title opens, as in onItemClick. */
    private fun statoOf(title: String?) = when (title) {
        "Ticket in attesa" -> 2
        "Ticket aperti" -> 1
        "Ticket risolti" -> 3
        "Ticket non risolvibili" -> 4
        else -> null
    }

    /**
     * Reloads only; the swipe spinner stops in the rows observer or when no user is logged in.
     */
    override fun onRefresh() {
        reloadRemoteData()
    }

    /**
     * The session observer belongs to the fragment instance, not its view, so it is removed here
     * rather than when the view is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        SessionData.removeObserver(sessionDataObserver)
        sessionDataObserver = null
    }

    /**
     * Each time the fragment resumes it turns on the Up button and the title in the host's action
     * bar.
     */
    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeButtonEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(true)
    }

    /**
     * A String is shown as it is, an Int is read as a string resource id, and any other value
     * shows the generic loading error.
     */
    fun showGeneralError(error: Any) {
        val errorString = when (error) {
            is String -> error
            is Int -> resources.getString(error)
            else -> resources.getString(R.string.error_while_loading)
        }
        // No dialog is shown when the fragment has no context, for example after it has been
        // detached.
        context?.let{context ->
            AlertDialog.Builder(context).apply {
                setMessage(errorString)
                setCancelable(true)
                // OK only closes the dialog, which can also be cancelled.
                setPositiveButton(R.string.ok) { _: DialogInterface, _: Int ->

                }
                show()
            }
        }
    }

}
