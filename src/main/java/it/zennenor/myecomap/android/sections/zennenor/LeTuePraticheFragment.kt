/*
 * Shows the logged-in user's Pratica records for one assistito, loaded through the shared
 * CommonViewModel and displayed with LeTuePraticheAdapter. onCreate reads the navigation
 * arguments, and onCreateView sets up the list and its adapter. onActivityCreated then attaches
 * the rows observer, registers a session observer on the logged-in user key and starts the first
 * load when one is pending. Both loadRemoteData and reloadRemoteData end in a getRows request, and
 * its result arrives through the observer, which closes the progress dialog and the swipe
 * indicator. Tapping a row navigates to the detail screen with the chosen Pratica and the current
 * section and section item.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.zennenor.myecomap.android.model.Pratica
import it.zennenor.myecomap.android.model.PraticheAssistito_idAssistito_CodiceFiscaleResponse
import it.zennenor.myecomap.android.model.ResultRows
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.zennenor.myecomap.android.sections.SectionItemFragment
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import it.norrezo.android.appengine.library.common.showProgressDialog

class LeTuePraticheFragment: SectionItemFragment(), LeTuePraticheAdapter.ItemClickListener {

    val args: LeTuePraticheFragmentArgs by navArgs()

    /**
     * Holds the list last given to the adapter, kept here so onItemClick can map a clicked
     * position back to its Pratica.
     */
    private var dataSource: List<Pratica>? = null

    private var idAssistito: Int? = null
    /**
     * Becomes true when the ViewModel is first created, or when the logged-in user changes while
     * the fragment is not focused. It is cleared and acted on in onActivityCreated.
     */
    private var dataNeedsRefresh: Boolean = false

    private fun loadData() {
        // A request is sent only while a logged-in Utente is stored in session data; otherwise
        // the progress dialog and the swipe indicator are closed.
        val utente = SessionData.get("SD_UtenteLoggato")
        if(utente is Utente) {
            val params: HashMap<String, Any?> = hashMapOf()
            // idAssistito is filled from the navigation arguments in onCreate, which runs before
            // any load can start.
            params["idAssistito"] = idAssistito!!
            params["CodiceFiscale"] = utente.codiceFiscaleLogin
            // The request name, the response class and the two parameter keys together select the
            // query. The result is delivered asynchronously through viewModel.rows.
            viewModel?.getRows("assistenzaSanitaria_Pratiche", PraticheAssistito_idAssistito_CodiceFiscaleResponse::class.java, params)
        } else {
            loading?.dismiss()
            swipeContainer.isRefreshing = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        section = args.section
        sectionItem = args.sectionItem
        idAssistito = args.idAssistito
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        if(view != null) {
            // The adapter is created once per view. The rows observer later finds it again by
            // casting list.adapter.
            list.adapter = LeTuePraticheAdapter(requireContext())
            list.layoutManager = object : LinearLayoutManager(activity, RecyclerView.VERTICAL, false) {
            }
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

        // viewModel is null only on the first pass for this fragment instance, so only that pass
        // marks a load as needed. Later passes reuse the existing ViewModel.
        if(viewModel == null) {
            dataNeedsRefresh = true
            viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        }

        // Observing with viewLifecycleOwner ties the observer to the current view, so it is
        // dropped when the view is destroyed and a fresh one is attached here for each new view.
        viewModel?.rows?.observe(viewLifecycleOwner, Observer<ResultRows> { response ->

            if(response == null)
                return@Observer

            // The dialog and the swipe indicator are closed for both success and error, before the
            // result is examined.
            loading?.dismiss()
            swipeContainer.isRefreshing = false

            if(response.error == null) {

                // Non-Pratica elements are dropped; an answer with no rows, or a success value
                // that is not a List, gives null.
                dataSource = (response.success as? List<*>)?.mapNotNull { it as? Pratica }

                // An empty or null result empties the list.
                (list.adapter as? LeTuePraticheAdapter)?.setItems(dataSource)
                (list.adapter as? LeTuePraticheAdapter)?.setClickListener(this)

            } else if(response.error != null) {

                showGeneralError(response.error)

            }

        })

        // The session observer is registered at most once per fragment instance, even though
        // onActivityCreated can run again when the view is recreated.
        if(sessionDataObserver == null) {
            sessionDataObserver = object: SessionDataKeyObserver {
                override fun onSessionDataUpdated(key: String) {
                    when (key) {
                        "SD_UtenteLoggato" -> {
                            when {
                                // A focused screen reloads at once with a progress dialog.
                                // Otherwise the reload waits until dataNeedsRefresh is handled in
                                // the next onActivityCreated.
                                isFocused -> loadRemoteData()
                                else -> dataNeedsRefresh = true
                            }
                        }
                    }
                }
                override fun onUpdateFailed(key: String, error: Any) {
                }
            }
            SessionData.addObserver("SD_UtenteLoggato", sessionDataObserver!!)
        }

        if(dataNeedsRefresh) {
            // The flag is cleared before loading, so a later onActivityCreated does not repeat
            // this request unless something sets the flag again.
            dataNeedsRefresh = false
            loadRemoteData()
        }
    }

    override fun loadRemoteData() {
        // loading is assigned before loadData so that loadData's no-user branch can dismiss the
        // dialog just opened.
        loading = requireContext().showProgressDialog()
        loadData()
    }

    override fun reloadRemoteData() {
        // No progress dialog is opened here. The load ends when the observer receives a result or
        // when loadData finds no logged-in user and clears the swipe indicator.
        loadData()
    }

    override fun onItemClick(view: View?, position: Int) {
        // position indexes dataSource directly; it is the same list handed to the adapter, so the
        // indices match. A click with no adapter position (-1) is ignored.
        dataSource?.getOrNull(position)?.let {
            // section and sectionItem were set from the arguments in onCreate, so they are
            // non-null by the time a row can be clicked.
            findNavController().navigate(LeTuePraticheFragmentDirections.actionLeTuePraticheFragmentToDettaglioPraticaFragment(it, section!!, sectionItem!!))
        }
    }
}
