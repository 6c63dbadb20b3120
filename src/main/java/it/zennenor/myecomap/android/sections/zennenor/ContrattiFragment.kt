/*
 * Lists the logged-in user's contracts for the current rivendita and opens a contract's PDF on
 * request. loadData reads the user and rivendita from SessionData and asks the CommonViewModel for
 * rows, and the rows observer fills the adapter and registers this fragment for clicks. A row tap
 * expands the row through the adapter. A button tap stores the pdf path in currentlyDownloading
 * and requests it, and the download observer acts only on a result whose DocumentName equals that
 * path, decoding it into a cache file opened by PdfViewActivity. A change to the logged user
 * reloads at once if the fragment is focused; otherwise it sets dataNeedsRefresh, which
 * onActivityCreated consumes.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.zennenor.myecomap.android.common.PdfViewActivity
import it.zennenor.myecomap.android.model.Contratto
import it.zennenor.myecomap.android.model.ElencoContratti_idRivendita_CodiceFiscaleResponse
import it.zennenor.myecomap.android.model.Rivendita
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.zennenor.myecomap.android.sections.SectionItemFragment
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import it.norrezo.android.appengine.library.common.showProgressDialog
import java.io.File

class ContrattiFragment : SectionItemFragment(), ContrattiAdapter.ItemClickListener {

    /**
     * Pdf path of the pending download, or null when none is pending; download results are matched
     * against it.
     */
    private var currentlyDownloading: String? = null
    private var dataSource: List<Contratto>? = null
    val args: ContrattiFragmentArgs by navArgs()
    /**
     * Set when data must be fetched but cannot be loaded now; onActivityCreated clears it and
     * loads.
     */
    private var dataNeedsRefresh = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // viewModel stays set when only the view is recreated, so this forced first load runs once
        // per fragment instance.
        if (viewModel == null) { // only the 1st time
            dataNeedsRefresh = true
            viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        }
        // Tied to viewLifecycleOwner so that observers added for each new view are dropped with
        // that view instead of piling up.
        viewModel?.rows?.observe(
            viewLifecycleOwner,
            Observer { result ->
                if (result == null) return@Observer
                // The progress dialog and the refresh indicator are closed on both success and
                // error.
                loading?.dismiss()
                swipeContainer.isRefreshing = false
                if (result.error == null) {
                    // An answer with no rows gives null.
                    dataSource = (result.success as? List<*>)?.filterIsInstance<Contratto>()
                    // An empty or missing list empties the adapter.
                    (list.adapter as? ContrattiAdapter)?.setItems(dataSource.orEmpty())
                    (list.adapter as? ContrattiAdapter)?.setClickListener(this)
                } else if (result.error != null) {
                    showGeneralError(result.error!!)
                }
            }
        )
        viewModel?.download?.observe(
            viewLifecycleOwner,
            Observer { result ->
                if (result == null) return@Observer
                // Example: if the button for B is tapped before A's result arrives, A's result no
                // longer matches and is ignored, and the dialog stays open for B.
                if ((currentlyDownloading != null) && (result.parameters != null) && result.parameters!!.containsKey(
                        "DocumentName"
                    ) && result.parameters!!["DocumentName"] as? String == currentlyDownloading
                ) {
                    loading?.dismiss()
                    if (result.success != null) {
                        // The display name is the text after the last backslash, so "dir\c.pdf"
                        // gives "c.pdf"; a path with no backslash is used whole.
                        val fileName = currentlyDownloading!!.split("\\").last()
                        val file =
                            File.createTempFile("documento", "pdf", requireContext().cacheDir)
                        // The success value is Base64 text, and its decoded bytes become the file
                        // contents.
                        file.writeBytes(Base64.decode(result.success!!.toByteArray(), Base64.DEFAULT))
                        val intent = Intent(requireContext(), PdfViewActivity::class.java)
                        intent.putExtra("file", file)
                        intent.putExtra("filename", fileName)
                        startActivity(intent)
                    } else if (result.error != null) {
                        showGeneralError(result.error!!)
                    }
                    // Cleared after any matching result, so a repeated result for the same
                    // document is ignored.
                    currentlyDownloading = null
                }
            }
        )
        // Registered only while sessionDataObserver is null, so a recreated view does not add a
        // second observer.
        if (sessionDataObserver == null) { // only the 1st time
            sessionDataObserver = object : SessionDataKeyObserver {
                override fun onSessionDataUpdated(key: String) {
                    if (key == "SD_UtenteLoggato") {
                        if (isFocused) loadRemoteData() else dataNeedsRefresh = true
                    }
                }

                // Failed session updates are ignored.
                override fun onUpdateFailed(key: String, error: Any) {}
            }
            SessionData.addObserver("SD_UtenteLoggato", sessionDataObserver!!)
        }
        // This runs after both observers are attached, so the first result reaches them.
        if (dataNeedsRefresh) {
            dataNeedsRefresh = false
            loadRemoteData()
        }
    }

    override fun onItemClick(view: View?, position: Int) {
        (list.adapter as? ContrattiAdapter)?.expandItemAtPosition(position)
    }

    override fun onButtonClick(view: View?, position: Int) {
        // Contracts with no pdf path, and clicks with no adapter position (-1), send no request
        // and show no dialog.
        currentlyDownloading = dataSource?.getOrNull(position)?.pdf
        if (currentlyDownloading != null) {
            loading = showProgressDialog(requireContext(), true)
            // The download observer matches this request's result by the same path.
            viewModel?.downloadDocumento(currentlyDownloading!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // section and sectionItem are taken from the navigation arguments before any view exists.
        section = args.section
        sectionItem = args.sectionItem
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        if (rootView != null) {
            // A new adapter starts empty for each view; the rows observer fills it, since LiveData
            // hands its latest value to a new observer.
            list.adapter = ContrattiAdapter(requireContext())
            list.layoutManager = object : LinearLayoutManager(activity, RecyclerView.VERTICAL, false) {}
        }
        return rootView
    }

    /**
     * Fetches without opening a progress dialog, unlike loadRemoteData.
     */
    override fun reloadRemoteData() {
        loadData()
    }

    override fun loadRemoteData() {
        loading = showProgressDialog(requireContext())
        loadData()
    }

    private fun loadData() {
        val utente = SessionData.get("SD_UtenteLoggato") as? Utente
        val rivendita = SessionData.get("SD_CurrentRivendita") as? Rivendita
        // Without a logged-in user and a rivendita with an id, no request is made and the progress
        // dialog and swipe indicator are closed.
        if (utente != null && rivendita != null && rivendita.idRivendita != null) {
            val parameters = HashMap<String, Any?>()
            // The values are sent under the keys idRivendita and CodiceFiscale, and the result is
            // read as ElencoContratti_idRivendita_CodiceFiscaleResponse.
            parameters["idRivendita"] = rivendita.idRivendita!!
            parameters["CodiceFiscale"] = utente.codiceFiscaleLogin
            viewModel?.getRows("elencoContratti", ElencoContratti_idRivendita_CodiceFiscaleResponse::class.java, parameters)
        } else {
            loading?.dismiss()
            swipeContainer.isRefreshing = false
        }
    }
}
