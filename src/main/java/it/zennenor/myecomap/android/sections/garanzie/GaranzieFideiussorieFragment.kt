/*
 * Shows the services of type 1 from the dashboard data cached in SessionData as a vertical list,
 * sorted by their attivo value. The section and item to show arrive as navigation arguments in
 * onCreate. onCreateView installs the adapter, and onActivityCreated registers one observer for
 * two session keys and then does a first load. loadRemoteData either shows a progress dialog while
 * the "dashboard2020" request is running or reads, filters and hands the cached list to loadData.
 * reloadRemoteData starts that request through the view model, and the observer calls
 * loadRemoteData again when either key changes while the fragment is focused.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Dashboard2020Response
import it.zennenor.myecomap.android.model.Rivendita
import it.zennenor.myecomap.android.model.Servizio
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.zennenor.myecomap.android.sections.SectionItemFragment
import it.norrezo.android.appengine.library.apiclient.APIClient
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import it.norrezo.android.appengine.library.common.showProgressDialog

class GaranzieFideiussorieFragment : SectionItemFragment() {
    /**
     * Services after filtering by tipo and sorting by attivo. It is null until the first
     * successful read, and loadData replaces it with the sorted copy.
     */
    private var dataSource: List<Servizio>? = null

    val args: GaranzieFideiussorieFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // navArgs reads these lazily from the fragment's arguments bundle through
        // GaranzieFideiussorieFragmentArgs.fromBundle, which throws if either value is missing or
        // null.
        section = args.section
        sectionItem = args.sectionItem
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        if (view != null) {
            view.findViewById<TextView>(R.id.section_title).setTextColor(Color.parseColor("#5370B6"))
            // loadData only passes items to the list when the adapter is this type, so this
            // assignment must happen before any load.
            list.adapter = GaranzieFideiussorieAdapter(requireContext())
            list.layoutManager = object: LinearLayoutManager(activity, RecyclerView.VERTICAL, false) {
            }
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The check keeps onActivityCreated from adding a second observer when it runs again on
        // the same instance. The one observer serves both keys.
        if (sessionDataObserver == null) {
            sessionDataObserver = object : SessionDataKeyObserver {
                override fun onSessionDataUpdated(key: String) {
                    if (key == "SD_Dashboard" || key == "SD_UtenteLoggato") {
                        // Updates that arrive while the fragment is not focused leave the dialog,
                        // the spinner and the list untouched.
                        if (isFocused) {
                            // This closes the dialog that loadRemoteData opened while the request
                            // was in flight, and it stops the pull-to-refresh spinner.
                            loading?.dismiss()
                            swipeContainer.isRefreshing = false
                            loadRemoteData()
                        }
                    }
                }

                override fun onUpdateFailed(key: String, error: Any) {
                    if (isFocused) {
                        loading?.dismiss()
                        swipeContainer.isRefreshing = false
                        // Only String errors are shown to the user. Any other error type just
                        // stops the dialog and the spinner.
                        if (error is String) {
                            showGeneralError(error)
                        }
                    }
                }
            }

            SessionData.addObserver("SD_UtenteLoggato", sessionDataObserver!!)
            SessionData.addObserver("SD_Dashboard", sessionDataObserver!!)
        }

        // This runs on every call, whether or not the observer was just registered.
        loadRemoteData()
    }

    override fun loadRemoteData() {
        // While the request named "dashboard2020" is running, the cached data is not read. The
        // observer closes the dialog and loads again once a key is updated.
        if (APIClient.isPerformingAction("dashboard2020")) {
            loading = requireContext().showProgressDialog()
        } else {
            // If the value is missing or is not a List, the result is null. Elements that are not
            // Servizio are dropped, and only tipo == 1 is kept. For example, tipo values [1, 2,
            // null, 1] keep the first and last elements.
            dataSource = (SessionData.get("SD_Dashboard") as? List<*>)?.filterIsInstance(Servizio::class.java)?.filter { (it.tipo != null) && (it.tipo == 1) }
            loadData()
        }
    }

    override fun reloadRemoteData() {
        // If the user, the rivendita or its idRivendita is missing, no request is made and nothing
        // is reported.
        val utente: Utente? = SessionData.get("SD_UtenteLoggato") as? Utente
        val rivendita: Rivendita? = SessionData.get("SD_CurrentRivendita") as? Rivendita
        val requestData: MutableMap<String, Any?> = HashMap()

        if ((utente != null) && (rivendita != null) && (rivendita.idRivendita != null)) {
            // The view model is created on first use and scoped to this fragment.
            if (viewModel == null) {
                viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
            }

            requestData["idRivendita"] = rivendita.idRivendita
            requestData["CodiceFiscale"] = utente.codiceFiscaleLogin

            // The action name matches the one loadRemoteData checks with isPerformingAction.
            viewModel?.getRows("dashboard2020", Dashboard2020Response::class.java, requestData)
        }
    }

    fun loadData() {
        // A null or empty list sends nothing to the adapter, so whatever rows it already holds
        // stay on screen.
        if (dataSource != null && !dataSource!!.isEmpty()) {
            // Sort by attivo: 1 first, then 6, then every other value; equal ranks keep their order
            dataSource = dataSource!!.sortedWith(Comparator<Servizio> { first, second ->
                val rank = { attivo: Int -> if (attivo == 1) 0 else if (attivo == 6) 1 else 2 }
                // attivo must be non-null on every element, because the !! throws otherwise. For
                // example, attivo [3, 6, 1, 6] ranks as [2, 1, 0, 1] and sorts to [1, 6, 6, 3].
                rank(first.attivo!!) - rank(second.attivo!!)
            })

            if (list.adapter is GaranzieFideiussorieAdapter) {
                (list.adapter as GaranzieFideiussorieAdapter).setItems(dataSource!!)
            }
        }
    }

}
