/*
 * Shows the user's services as a vertical list, fed from the "SD_Dashboard" session entry and
 * refreshed when that entry or "SD_UtenteLoggato" changes. onCreate copies the navigation
 * arguments, onCreateView sets the title and installs the adapter and layout manager, and
 * onActivityCreated registers one shared session observer before the first load. loadRemoteData
 * either shows a progress dialog while the "dashboard2020" action is still running or filters the
 * session list into dataSource and hands it to loadData. reloadRemoteData asks CommonViewModel for
 * "dashboard2020" rows, and the observer reacts to the session updates and failures that follow.
 */
package it.zennenor.myecomap.android.sections.pagamenti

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

class ScadenzeFragment : SectionItemFragment() {

    /**
     * Read in onCreate; navArgs resolves lazily from the fragment's arguments, so it is first read
     * only when onCreate accesses it.
     */
    val args: ScadenzeFragmentArgs by navArgs()
    /**
     * Stays null until loadRemoteData runs with no "dashboard2020" action pending, and afterwards
     * holds only the Servizio entries that passed the filter.
     */
    private var dataSource: List<Servizio>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.section = args.section
        this.sectionItem = args.sectionItem
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observer is built and registered only once per fragment instance, so a repeated
        // onActivityCreated does not add duplicate observers to SessionData.
        if (this.sessionDataObserver == null) {
            this.sessionDataObserver = object : SessionDataKeyObserver {
                override fun onSessionDataUpdated(key: String) {
                    if (key == "SD_Dashboard" || key == "SD_UtenteLoggato") {
                        // Updates that arrive while isFocused is false are dropped, and the list
                        // is refilled only when loadRemoteData runs again.
                        if (this@ScadenzeFragment.isFocused) {
                            // The spinner and swipe indicator are cleared first, so loadRemoteData
                            // can show a new dialog if the action is still running or fill the
                            // list.
                            loading?.dismiss()
                            swipeContainer.isRefreshing = false
                            loadRemoteData()
                        }
                    }
                }

                override fun onUpdateFailed(key: String, message: Any) {
                    if (this@ScadenzeFragment.isFocused) {
                        loading?.dismiss()
                        swipeContainer.isRefreshing = false
                        // A non-String failure message only stops the indicators and shows no
                        // error.
                        if (message is String) this@ScadenzeFragment.showGeneralError(message)
                    }
                }
            }
            SessionData.addObserver("SD_UtenteLoggato", this.sessionDataObserver!!)
            SessionData.addObserver("SD_Dashboard", this.sessionDataObserver!!)
        }
        // The load runs on every onActivityCreated, whether or not the observer was just created.
        this.loadRemoteData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.apply {
            findViewById<TextView>(R.id.section_item_title).text = getString(R.string.le_tue_scadenze)
            // loadData casts the adapter to ScadenzeAdapter; if another adapter were set here,
            // setItems would be skipped without any error.
            this@ScadenzeFragment.list.adapter = ScadenzeAdapter(requireContext())
            this@ScadenzeFragment.list.layoutManager = object : LinearLayoutManager(this@ScadenzeFragment.activity, RecyclerView.VERTICAL, false) {}
        }
        return view
    }

    override fun loadRemoteData() {
        // While the call is in flight, only the dialog is shown, and the observer dismisses it
        // when SD_Dashboard updates or fails.
        if (APIClient.isPerformingAction("dashboard2020")) {
            this.loading = showProgressDialog(this.requireContext())
        } else {
            // If the session value is missing or not a List, dataSource becomes null and loadData
            // does nothing. For example, a list of two Servizio entries, one with the placeholder
            // date, plus one other object leaves one item.
            val sessionDashboard = SessionData.get("SD_Dashboard") as? List<*>
            // Services whose end date is the 1900-01-01 placeholder are left out
            this.dataSource = sessionDashboard?.filterIsInstance<Servizio>()?.filter{ it.dataFine != "1900-01-01T00:00:00+01:00" }
            this.loadData()
        }
    }

    fun loadData() {
        this.dataSource?.let {
            // An empty result is not sent to the adapter, so the items shown before stay visible.
            if (!it.isNullOrEmpty()) {
                (this@ScadenzeFragment.list.adapter as? ScadenzeAdapter)?.setItems(it)
            }
        }
    }

    override fun reloadRemoteData() {
        val user = SessionData.get("SD_UtenteLoggato") as? Utente
        val rivendita = SessionData.get("SD_CurrentRivendita") as? Rivendita
        // If the user, the rivendita or its id is missing, the method returns without sending a
        // request.
        if (user != null && rivendita != null && rivendita.idRivendita != null) {
            if (this.viewModel == null) {
                // The ViewModel is scoped to this fragment and is created lazily on the first
                // reload.
                this.viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
            }
            val params = hashMapOf<String, Any?>(
                "idRivendita" to rivendita.idRivendita!!,
                "CodiceFiscale" to user.codiceFiscaleLogin)
            // This uses the same action name that loadRemoteData checks with isPerformingAction.
            this.viewModel?.getRows("dashboard2020", Dashboard2020Response::class.java, params)
        }
    }

}
