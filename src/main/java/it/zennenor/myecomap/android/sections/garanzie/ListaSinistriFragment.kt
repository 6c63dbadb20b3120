/*
 * Shows the list of Sinistro items for one tipoGaranzia and lets the user expand an item or open
 * its documents and events. Navigation arguments are read in onCreate, the adapter and layout
 * manager are attached in onCreateView, and onActivityCreated wires everything else. That wiring
 * observes the view model's rows and download LiveData, registers a SessionData observer on the
 * logged-in user key and starts the first load when needed. loadData builds the request parameters
 * from SessionData and chooses the remote call by tipoGaranzia; its answer comes back through the
 * rows observer. A download result is matched by document name, decoded from base64 into a cache
 * file and opened in PdfViewActivity.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import it.zennenor.myecomap.android.common.PdfViewActivity
import it.zennenor.myecomap.android.model.Rivendita
import it.zennenor.myecomap.android.model.SinistriLotto_idRivendita_CodiceFiscaleResponse
import it.zennenor.myecomap.android.model.SinistriTProtetta_idRivendita_CodiceFiscaleResponse
import it.zennenor.myecomap.android.model.Sinistro
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.zennenor.myecomap.android.sections.SectionItemFragment
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import it.norrezo.android.appengine.library.common.showProgressDialog
import java.io.File

/**
 * Also acts as the adapter's click listener; the rows observer registers it after each successful
 * load.
 */
class ListaSinistriFragment : SectionItemFragment(),
        ListaSinistriAdapter.ItemClickListener {

    /**
     * Supplies section, sectionItem and tipoGaranzia, all copied in onCreate before any view or
     * data work.
     */
    val args: ListaSinistriFragmentArgs by navArgs()

    private var tipoGaranzia: DettaglioGaranziaFragment.TipoGaranziaAssicurativa? = null
    private var dataSource: List<Sinistro>? = null

    /**
     * Name of the document whose download is awaited. Download results whose DocumentName differs
     * are ignored, and nothing is handled while it is null.
     */
    private var currentlyDownloading: String? = null

    /**
     * Set when the view model is newly created, or when the user data changes while the fragment
     * is not focused. It is consumed at the end of onActivityCreated, where it triggers
     * loadRemoteData once.
     */
    private var dataNeedsRefresh = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        section = args.section
        sectionItem = args.sectionItem
        tipoGaranzia = args.tipoGaranzia
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.let {
            list.adapter = ListaSinistriAdapter(requireContext())
            val manager = object : LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {}
            list.layoutManager = manager
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A view model kept in the field from an earlier view is reused without a reload, so the
        // rows it already holds are shown again.
        if (viewModel == null) {
            dataNeedsRefresh = true
            viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        }

        // Tied to viewLifecycleOwner, so the observer goes away with the view. Both the success
        // and the error path close the progress dialog and the swipe indicator.
        viewModel?.rows?.observe(viewLifecycleOwner, { rows ->
            rows ?: return@observe
            loading?.dismiss()
            swipeContainer.isRefreshing = false

            // An answer with no rows empties the list too.
            if (rows.error == null) {
                // Elements that are not Sinistro are dropped; for example, a list of three with
                // one foreign element shows two. A success value that is not a List gives an empty
                // list.
                dataSource = (rows.success as? List<*>)?.filterIsInstance<Sinistro>() ?: listOf()
                if (dataSource != null) {
                    list.adapter.let { adapter ->
                        (adapter as? ListaSinistriAdapter)?.setItems(dataSource!!)
                    }

                    list.adapter.let { adapter ->
                        (adapter as? ListaSinistriAdapter)?.setClickListener(this)
                    }
                }
            } else if (rows.error != null) {
                showGeneralError(rows.error)
            }
        })

        viewModel?.download?.observe(viewLifecycleOwner, { fileDownload ->
            fileDownload ?: return@observe
            // The loading dialog is closed only when the result's DocumentName equals the
            // requested name. Any other result leaves it open.
            fileDownload.parameters?.let { parameters ->
                currentlyDownloading?.let { requested ->
                    if (parameters.containsKey("DocumentName")) {
                        if ((parameters["DocumentName"] as? String) == requested) {
                            loading?.dismiss()
                            if (fileDownload.success != null) {
                                val encodedData = fileDownload.success!!
                                // Keeps the part after the last backslash, so "a\b\c.pdf" gives
                                // "c.pdf". A name without a backslash is kept whole.
                                val filename = requested.split("\\").last()
                                val file = File.createTempFile("sinistro", "pdf", requireContext().cacheDir)
                                // The success string is base64 text decoded with DEFAULT flags.
                                // The File itself is passed as an extra, relying on File being
                                // Serializable.
                                file.writeBytes(Base64.decode(encodedData.toByteArray(), Base64.DEFAULT))
                                val intent = Intent(requireContext(), PdfViewActivity::class.java).apply {
                                    putExtra("file", file)
                                    putExtra("filename", filename)
                                }
                                startActivity(intent)
                            } else if (fileDownload.error != null) {
                                showGeneralError(fileDownload.error)
                            }
                            // Cleared after either success or error, so a repeated emission for
                            // the same name is not handled twice.
                            currentlyDownloading = null
                        }
                    }
                }
            }
        })

        // Created and registered only once per fragment instance, even when the view is recreated.
        if (sessionDataObserver == null) {
            sessionDataObserver = object: SessionDataKeyObserver {
                override fun onSessionDataUpdated(key: String) {
                    if (key == utente_data_key) {
                        // A visible fragment reloads at once with a progress dialog. Otherwise the
                        // reload waits for the next onActivityCreated.
                        if (isFocused) {
                            loadRemoteData()
                        } else {
                            dataNeedsRefresh = true
                        }
                    }
                }
                override fun onUpdateFailed(key: String, error: Any) { }
            }
            SessionData.addObserver(utente_data_key, sessionDataObserver!!)
        }

        if (dataNeedsRefresh) {
            dataNeedsRefresh = false
            loadRemoteData()
        }
    }

    /**
     * Shows a progress dialog before the request; reloadRemoteData sends the same request without
     * it.
     */
    override fun loadRemoteData() {
        loading = requireContext().showProgressDialog()

        loadData()
    }

    override fun reloadRemoteData() {
        loadData()
    }

    private fun loadData() {
        val utente = SessionData.get(utente_data_key) as? Utente
        val rivendita = SessionData.get(rivendita_data_key) as? Rivendita

        // All four values are needed because idRivendita and the user's codiceFiscaleLogin form
        // the request parameters.
        if (tipoGaranzia != null && utente != null && rivendita != null && rivendita.idRivendita != null) {
            val pars = HashMap<String, Any?>().apply {
                put("idRivendita", rivendita.idRivendita!!)
                put("CodiceFiscale", utente.codiceFiscaleLogin)
            }

            // Only these two tipoGaranzia values send a request. Each uses its own endpoint name
            // and response class, with the same parameters.
            when (tipoGaranzia) {
                DettaglioGaranziaFragment.TipoGaranziaAssicurativa.TABACCHERIA_PROTETTA -> {
                    viewModel?.getRows(
                            "tabaccheriaProtetta_Sinistri",
                            SinistriTProtetta_idRivendita_CodiceFiscaleResponse::class.java,
                            pars
                    )
                }
                DettaglioGaranziaFragment.TipoGaranziaAssicurativa.LOTTO -> {
                    viewModel?.getRows(
                            "lotto_Sinistri",
                            SinistriLotto_idRivendita_CodiceFiscaleResponse::class.java,
                            pars
                    )
                }
                else -> { }
            }
        } else {
            // No request: the progress dialog and the swipe indicator are closed here.
            loading?.dismiss()
            swipeContainer.isRefreshing = false
        }
    }

    /**
     * Expansion is handled entirely by the adapter, by position.
     */
    override fun onItemClick(view: View?, position: Int) {
        (list.adapter as? ListaSinistriAdapter)?.expandItemAtPosition(position)
    }

    /**
     * The position indexes dataSource, which holds the same list last given to the adapter. Both
     * this handler and onEventsButtonClick open AllegatiGaranziaActivity with the item id and
     * tipoGaranzia; the attachment type is the only difference.
     */
    override fun onDocumentsButtonClick(view: View?, position: Int) {
        val intent = Intent(requireContext(), AllegatiGaranziaActivity::class.java).apply {
            putExtra("Arg_ItemID", dataSource!![position].id!!)
            putExtra("Arg_TipoGaranzia", tipoGaranzia!!)
            putExtra("Arg_TipoAllegato", AllegatiGaranziaActivity.TipoAllegatoGaranzia.DOCUMENTO)
        }
        startActivity(intent)
    }

    override fun onEventsButtonClick(view: View?, position: Int) {
        val intent = Intent(requireContext(), AllegatiGaranziaActivity::class.java).apply {
            putExtra("Arg_ItemID", dataSource!![position].id!!)
            putExtra("Arg_TipoGaranzia", tipoGaranzia!!)
            putExtra("Arg_TipoAllegato", AllegatiGaranziaActivity.TipoAllegatoGaranzia.EVENTO)
        }
        startActivity(intent)
    }

    /**
     * SessionData keys for the logged-in Utente and the current Rivendita, read in loadData and
     * watched by the session observer.
     */
    companion object {
        const val utente_data_key = "SD_UtenteLoggato"
        const val rivendita_data_key = "SD_CurrentRivendita"
    }

}
