/*
 * Shows the tickets of one state in a list, with a counter of how many are shown and an icon for
 * that state. onCreate reads the navigation arguments and keeps only the passed-in tickets of that
 * state. onCreateView builds the adapter, the header and the counter. onActivityCreated wires the
 * ViewModel observer and a watcher on the logged-in user, then starts loading. The cached tickets
 * are shown first; the server's answer is filtered by state in the observer and replaces the rows
 * and the count. A requested ticket id opens its detail once, from either source.
 */
package it.zennenor.myecomap.android.sections.ticket

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.ListaTicketResponse
import it.zennenor.myecomap.android.model.ResultRows
import it.zennenor.myecomap.android.model.Ticket
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.zennenor.myecomap.android.sections.SectionItemFragment
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver

class ListaTicketFragment : SectionItemFragment(),
        ListaTicketAdapter.ItemClickListener {

    /**
     * Supplies section, sectionItem, idStato, an optional ticket list and an optional ticket id;
     * all are read once in onCreate.
     */
    val args : ListaTicketFragmentArgs by navArgs()

    /**
     * Rows currently given to the adapter; onItemClick indexes it by adapter position, so it must
     * be the same list the adapter shows.
     */
    private var dataSource : List<Ticket>? = null

    /**
     * Stays -1 until onCreate; only tickets whose idStato equals this value are kept.
     */
    private var idStato = -1

    /**
     * Ticket to open automatically, kept as text and compared to Ticket.id after toInt.
     */
    private var idTicket : String? = null

    /**
     * Assigned in onCreateView only when right_container exists; the rows observer writes to it,
     * so that view must be built before any answer arrives.
     */
    private lateinit var numberLabel : TextView

    override fun loadRemoteData() {
        // Recupero lista ticket
        loadData()
    }

    /**
     * Shows the cached rows at once, may jump to a requested ticket, then asks the server for
     * fresh rows.
     */
    private fun loadData() {
        (list.adapter as? ListaTicketAdapter)?.setItems(dataSource)
        (list.adapter as? ListaTicketAdapter)?.setClickListener(this)

        // Se è stato passato un id ticket presente in lista, apro direttamente il dettaglio
        if (idTicket != null) {
            // Guards toInt against non-digit text: "42" is compared as 42, while "A42" is skipped
            // and never opens a detail.
            if (TextUtils.isDigitsOnly(idTicket!!)) {
                val ticketIndexInList =
                    dataSource!!.indexOfFirst { it.id == idTicket!!.toInt() }
                if (ticketIndexInList >= 0) {
                    val action =
                        dataSource?.get(ticketIndexInList)?.let {
                            ListaTicketFragmentDirections.actionListaTicketFragmentToDettaglioTicketFragmentNoAnimation(
                                it,
                                section!!,
                                sectionItem!!
                            )
                        }
                    findNavController().navigate(action!!)
                    // Cleared once opened so the detail opens at most once; a ticket not in the
                    // cached list is looked for again in the server's list.
                    idTicket = null
                }
            }
        }

        // With no logged-in user in SessionData no request is sent, and the list keeps the cached
        // rows.
        val utente = SessionData.get("SD_UtenteLoggato") as? Utente
        utente?.let {
            val params = HashMap<String, String>()
            params["CF"] = it.codiceFiscaleLogin

            // reloadRemoteData sends the same request without the trailing true argument.
            viewModel?.getRows("listaTicket", ListaTicketResponse::class.java, params, "myecomap", true)
        }
    }

    /**
     * Called by the session watcher when the logged-in user changes while this fragment has focus.
     */
    override fun reloadRemoteData() {
        val utente = SessionData.get("SD_UtenteLoggato") as? Utente
        utente?.let {
            val params = HashMap<String, String>()
            params["CF"] = it.codiceFiscaleLogin

            viewModel?.getRows("listaTicket", ListaTicketResponse::class.java, params, "myecomap")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Creates the ViewModel only when none is set yet, so an existing one and its data are
        // reused.
        if (viewModel == null) {
            viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        }

        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed.
        viewModel?.rows?.observe(
            viewLifecycleOwner,
            { rows ->
                if (rows == null) {
                    // A null value is ignored and leaves the loading and refresh indicators as
                    // they are.
                    return@observe
                }

                // Any non-null answer, success or error, ends both the loading dialog and the
                // pull-to-refresh spinner.
                loading?.dismiss()
                swipeContainer.isRefreshing = false

                when {
                    rows.error == null -> {
                        // Only tickets of this fragment's state are kept, matching the filter in
                        // onCreate. An answer with no rows counts as an empty result.
                        val filteredList = (rows.success as? List<*>)?.filterIsInstance<Ticket>()?.filter {
                            // With idStato 2, only tickets in state 2 remain, whatever else the
                            // server sends.
                            it.idStato == idStato
                        }
                        dataSource = filteredList

                        // An empty result clears the rows and the count.
                        if (filteredList.isNullOrEmpty()) {
                            numberLabel.text = "0"
                            (list.adapter as? ListaTicketAdapter)?.setItems(dataSource)
                            return@observe
                        } else {
                            // The counter shows the size of the filtered list, not of the server's
                            // full list.
                            numberLabel.text = dataSource?.size.toString()
                        }
                        (list.adapter as? ListaTicketAdapter)?.setItems(dataSource!!)

                        // Second chance to open a requested ticket that was not found in the
                        // cached list.
                        if (idTicket != null) {
                            if (TextUtils.isDigitsOnly(idTicket!!)) {
                                val ticketIndexInList =
                                    dataSource!!.indexOfFirst { it.id == idTicket!!.toInt() }
                                if (ticketIndexInList >= 0) {
                                    val action =
                                        dataSource?.get(ticketIndexInList)?.let {
                                            ListaTicketFragmentDirections.actionListaTicketFragmentToDettaglioTicketFragmentNoAnimation(
                                                it,
                                                section!!,
                                                sectionItem!!
                                            )
                                        }
                                    findNavController().navigate(action!!)
                                }
                                // Cleared whether or not the ticket was found, so a missing id is
                                // searched in only one non-empty answer. An empty answer returns
                                // earlier and keeps the id pending.
                                idTicket = null
                            }
                        }
                    }
                    // On error, dataSource and the counter keep their previous values.
                    rows.error != null -> showGeneralError(rows.error)
                }
            }
        )

        // Registered once per fragment instance, even if the view is created again.
        if (sessionDataObserver == null) {
            sessionDataObserver = object : SessionDataKeyObserver {
                override fun onSessionDataUpdated(key: String) {
                    // Changes to the user are ignored while the fragment is not focused.
                    if (key == "SD_UtenteLoggato" && isFocused) {
                        reloadRemoteData()
                    }
                }

                // Failed session updates are ignored.
                override fun onUpdateFailed(key: String, error: Any) {}
            }
            SessionData.addObserver("SD_UtenteLoggato", sessionDataObserver!!)
        }

        // Runs after the observer is attached, so the answer to this request is received.
        loadRemoteData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        section = args.section
        sectionItem = args.sectionItem
        idStato = args.idStato
        // Null when no list was passed, which makes the counter start at 0.
        dataSource = args.dataSource?.filter { it.idStato == idStato }
        idTicket = args.idTicket
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.let {
            // The adapter is set here, before onActivityCreated calls loadData, which casts and
            // fills it.
            list.adapter = ListaTicketAdapter(requireContext())
            list.layoutManager = object : LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {}

            (it.findViewById<ImageView>(R.id.image)).run {
                setImageDrawable(resources.getDrawable(R.drawable.icon_section_ticket, null))
                visibility = View.VISIBLE
            }

            (it.findViewById<TextView>(R.id.section_item_title)).run {
                setTextColor(Color.parseColor("#9B51E0"))
            }

            (it.findViewById<ConstraintLayout>(R.id.right_container))?.let { rightContainer ->
                val subView = inflater.inflate(R.layout.ticket_counter_fragment, container, false)
                rightContainer.visibility = View.VISIBLE
                // Index 0 places the counter first inside the right container.
                rightContainer.addView(subView, 0)

                numberLabel = it.findViewById<TextView>(R.id.number)
                // The starting count comes from the cached, filtered list.
                numberLabel.text = (dataSource?.size ?: 0).toString()

                // The section item's color must be a string Color.parseColor accepts, or it throws
                // IllegalArgumentException.
                sectionItem?.color?.let { color ->
                    numberLabel.setTextColor(
                        Color.parseColor(
                            color
                        )
                    )
                }

                // States 1 to 4 each get their own icon; any other value leaves type_image as the
                // layout defines it.
                when (idStato) {
                    1 -> {
                        (it.findViewById<ImageView>(R.id.type_image)).setImageDrawable(
                            resources.getDrawable(R.drawable.icon_ticket_aperti, null)
                        )
                    }
                    2 -> {
                        (it.findViewById<ImageView>(R.id.type_image)).setImageDrawable(
                            resources.getDrawable(R.drawable.icon_ticket_inattesa, null)
                        )
                    }
                    3 -> {
                        (it.findViewById<ImageView>(R.id.type_image)).setImageDrawable(
                            resources.getDrawable(R.drawable.icon_ticket_risolti, null)
                        )
                    }
                    4 -> {
                        (it.findViewById<ImageView>(R.id.type_image)).setImageDrawable(
                            resources.getDrawable(R.drawable.icon_ticket_nonrisolvibili, null)
                        )
                    }
                }
            }
        }
        return view
    }

    /**
     * Opens the tapped ticket with the animated action; the automatic opening above uses the
     * no-animation one.
     */
    override fun onItemClick(view: View?, position: Int) {
        val action =
            dataSource?.get(position)?.let {
                ListaTicketFragmentDirections.actionListaTicketFragmentToDettaglioTicketFragment(
                    it,
                    section!!,
                    sectionItem!!
                )
            }
        findNavController().navigate(action!!)
    }
}
