/*
 * Shows the logged-in user's insolvenze for the current rivendita as a list inside a section
 * screen. onCreateView attaches an InsolvenzeAdapter and sets the titles, and onActivityCreated
 * creates the CommonViewModel on first use, observes its rows and registers a session observer on
 * the logged-in user before running any pending load. loadData reads the user and rivendita from
 * SessionData and asks the view model for "elencoInsolvenze"; the result comes back through the
 * rows observer, which fills the adapter. Row taps return through onItemClick and toggle the
 * expanded row.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.ElencoInsolvenze_idRivendita_CodiceFiscaleResponse
import it.zennenor.myecomap.android.model.Insolvenza
import it.zennenor.myecomap.android.model.Rivendita
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.zennenor.myecomap.android.sections.SectionItemFragment
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import it.norrezo.android.appengine.library.common.showProgressDialog

class InsolvenzeFragment :
    SectionItemFragment(),
    InsolvenzeAdapter.ItemClickListener {

    /**
     * Arguments
     */
    val args: InsolvenzeFragmentArgs by navArgs()

    /**
     * State
     */
    private var dataNeedsRefresh = false

    /**
     * Data
     */
    private var dataSource: List<Insolvenza>? = null

    /**
     * The section and section item come from the navigation arguments and are set before the view
     * is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        section = args.section
        sectionItem = args.sectionItem
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        view?.apply {
            // The adapter is attached here so the rows observer and onItemClick can reach it by
            // casting list.adapter.
            list.adapter = InsolvenzeAdapter(requireContext())
            list.layoutManager = object : LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {}
        }

        val sectionTitle = view?.findViewById<TextView>(R.id.section_title)
        sectionTitle?.text = getString(R.string.insolvenze)

        val sectionItemTitle = view?.findViewById<TextView>(R.id.section_item_title)
        sectionItemTitle?.text = getString(R.string.le_tue_insolvenze)

        return view
    }

    /**
     * The first load shows a progress dialog while reloadRemoteData skips it; either way the
     * dialog and the swipe indicator are closed when rows arrive or when loadData has nothing to
     * request.
     */
    override fun loadRemoteData() {
        loading = requireContext().showProgressDialog()
        loadData()
    }

    override fun reloadRemoteData() {
        loadData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Only on the first call is the view model created and a load flagged; the flagged load
        // runs at the end of this method.
        if (viewModel == null) {
            dataNeedsRefresh = true
            viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        }

        // Bound to viewLifecycleOwner so the observer goes away with the view; a null result is
        // ignored and leaves the dialog open.
        viewModel?.rows?.observe(viewLifecycleOwner, { result ->
            if (result == null) return@observe
            loading?.dismiss()
            swipeContainer.isRefreshing = false

            // A success result takes precedence, and the error is only checked when success is
            // null. Elements that are not Insolvenza are dropped. An empty or non-list result,
            // or an answer with no rows (neither success nor error), empties the list.
            result.success?.let { successList ->
                val typedSuccess: List<Insolvenza>? =
                    if (successList is List<*>) {
                        successList.filterIsInstance<Insolvenza>()
                    } else {
                        null
                    }
                // Holds the filtered list, or null when success is not a list, in which case the
                // adapter gets an empty list.
                dataSource = typedSuccess
                (list.adapter as? InsolvenzeAdapter)?.setItems(typedSuccess.orEmpty())
                (list.adapter as? InsolvenzeAdapter)?.setClickListener(this)
                return@observe
            }

            result.error?.let { error ->
                showGeneralError(error)
                return@observe
            }

            dataSource = null
            (list.adapter as? InsolvenzeAdapter)?.setItems(emptyList())
        })

        // Registered once per fragment instance on the "SD_UtenteLoggato" key, so a change of
        // logged-in user triggers a reload.
        if (sessionDataObserver == null) {
            sessionDataObserver = object : SessionDataKeyObserver {
                override fun onSessionDataUpdated(key: String) {
                    when (key) {
                        "SD_UtenteLoggato" -> {
                            // Check if the current fragment is focused
                            if (this@InsolvenzeFragment.isFocused) {
                                loadRemoteData()
                            } else {
                                // The flag is only read at the end of onActivityCreated, so the
                                // postponed load runs the next time that method runs.
                                dataNeedsRefresh = true
                            }
                        }
                    }
                }

                override fun onUpdateFailed(key: String, error: Any) {}
            }
            SessionData.addObserver(
                "SD_UtenteLoggato",
                sessionDataObserver!!
            )
        }

        // Cleared before loading so a later call to this method does not load again.
        if (dataNeedsRefresh) {
            dataNeedsRefresh = false
            loadRemoteData()
        }
    }

    private fun loadData() {
        val utente = SessionData.get("SD_UtenteLoggato") as? Utente
        val currentRivendita = SessionData.get("SD_CurrentRivendita") as? Rivendita

        // Nothing is requested unless there is a logged-in user and a current rivendita with an
        // id. Without them the progress dialog and the swipe indicator are closed.
        if (utente != null && currentRivendita != null && currentRivendita.idRivendita != null) {
            val params = HashMap<String, Any>()
            params["idRivendita"] = currentRivendita.idRivendita!!
            params["CodiceFiscale"] = utente.codiceFiscaleLogin
            viewModel?.getRows(
                "elencoInsolvenze",
                ElencoInsolvenze_idRivendita_CodiceFiscaleResponse::class.java,
                params
            )
        } else {
            loading?.dismiss()
            swipeContainer.isRefreshing = false
        }
    }

    /**
     * Passes the tapped position to the adapter, which expands that row or collapses it if it is
     * already expanded.
     */
    override fun onItemClick(view: View, position: Int) {
        (list.adapter as? InsolvenzeAdapter)?.expandItemAtPosition(position)
    }
}
