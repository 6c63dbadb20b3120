/*
 * Lists the assisted people of a complementary pension warranty for the logged user and the
 * current rivendita, and opens their documents. loadData sends the "previdenza_Assistiti" request
 * with idRivendita and CodiceFiscale, and the rows observer fills dataSource and the adapter from
 * the answer. Tapping a row expands it. Its versamenti button opens AllegatiGaranziaActivity for
 * that item. Its adesione button asks the view model for the item's pdf, which the download
 * observer decodes into a cache file and opens in PdfViewActivity. A SessionData observer reloads
 * the list when the logged user changes, at once if the fragment is focused, otherwise on the next
 * onActivityCreated.
 */
package it.zennenor.myecomap.android.sections.garanzie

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
import it.zennenor.myecomap.android.model.AssistitoGaranzia
import it.zennenor.myecomap.android.model.Previdenza_ElencoPraticheResponse
import it.zennenor.myecomap.android.model.Rivendita
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.zennenor.myecomap.android.sections.SectionItemFragment
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import it.norrezo.android.appengine.library.common.showProgressDialog

import java.io.File
import java.util.HashMap

class ListaAssistitiFragment : SectionItemFragment(), ListaAssistitiAdapter.ItemClickListener {

    /**
     * Navigation arguments carrying section and sectionItem, copied to the inherited fields in
     * onCreate.
     */
    val args: ListaAssistitiFragmentArgs by navArgs()

    /**
     * Rows of the last successful answer; the button callbacks index it with the adapter position,
     * so it has to match the adapter's list.
     */
    private var dataSource: List<AssistitoGaranzia>? = null
    /**
     * Set when a new view model is made or the user changes while the fragment is not focused;
     * onActivityCreated then clears it and loads.
     */
    private var dataNeedsRefresh: Boolean = false
    /**
     * Pdf path of the pending download, or null; download results for any other DocumentName are
     * ignored.
     */
    private var currentlyDownloading: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The adapter and layout manager are attached only when the inherited onCreateView
        // returned a view.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        if (view != null) {
            list.adapter = ListaAssistitiAdapter(requireContext())
            list.layoutManager = object : LinearLayoutManager(activity, RecyclerView.VERTICAL, false) {}
        }
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        section = args.section
        sectionItem = args.sectionItem
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A view model kept from before already holds its rows, so a load is forced only when a
        // new one is created here.
        if (viewModel == null) {
            dataNeedsRefresh = true
            viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        }
        // Both observers are tied to viewLifecycleOwner, so they stop with the view and are added
        // again for the next one.
        viewModel?.rows?.observe(viewLifecycleOwner, Observer { rows ->
            rows ?: return@Observer
            // Every answer, success or error, closes both the progress dialog and the
            // pull-to-refresh indicator.
            loading?.dismiss()
            swipeContainer.isRefreshing = false
            if (rows.error == null) {
                // Elements that are not AssistitoGaranzia are dropped, and a success that is not a
                // list gives an empty list.
                dataSource = (rows.success as? List<*>)?.filterIsInstance<AssistitoGaranzia>() ?: listOf()
                // An empty result, or an answer with no rows, empties the adapter too, so its
                // rows always match dataSource.
                if (dataSource != null) {
                    (list.adapter as? ListaAssistitiAdapter)?.setItems(dataSource!!)
                    (list.adapter as? ListaAssistitiAdapter)?.setClickListener(this)
                }
            } else {
                rows.error?.let {
                    showGeneralError(it)
                }
            }
        })
        viewModel?.download?.observe(viewLifecycleOwner, Observer { result ->
            result ?: return@Observer
            val parameters = result.parameters
            // A result is handled only while a download is pending and only if its DocumentName
            // parameter equals the pending pdf path.
            if (currentlyDownloading != null && parameters != null &&
                    parameters.containsKey("DocumentName")) {
                if (parameters["DocumentName"] as? String == currentlyDownloading) {
                    loading?.dismiss()
                    result.success?.let {
                        // The shown name is the part after the last backslash of the pdf path; a
                        // path without backslashes is used whole.
                        val name = this@ListaAssistitiFragment.currentlyDownloading!!.split("\\").last()
                        // Temp file in cacheDir with prefix "adesione" and suffix "pdf"; the
                        // suffix has no dot, so createTempFile appends it as written.
                        val file = File.createTempFile("adesione", "pdf", requireContext().cacheDir)
                        // success holds the document as a Base64 string, decoded here to raw
                        // bytes.
                        val pdfBytes = Base64.decode(it.toByteArray(), Base64.DEFAULT)
                        file.writeBytes(pdfBytes)
                        val intent = Intent(requireContext(), PdfViewActivity::class.java)
                        intent.putExtra("file", file)
                        intent.putExtra("filename", name)
                        startActivity(intent)
                    } ?: run {
                        result.error?.let {
                            showGeneralError(it)
                        }
                    }
                    // Cleared after every matching result, so later results for the same name are
                    // ignored until a new download starts.
                    this@ListaAssistitiFragment.currentlyDownloading = null
                }
            }
        })
        // The session observer is created and registered only when none is set yet, so repeated
        // onActivityCreated calls do not add it twice.
        if (sessionDataObserver == null) {
            sessionDataObserver = object : SessionDataKeyObserver {
                override fun onSessionDataUpdated(key: String) {
                    if (key == "SD_UtenteLoggato") {
                        // A focused fragment reloads at once with a progress dialog; otherwise the
                        // reload waits on dataNeedsRefresh.
                        if (this@ListaAssistitiFragment.isFocused) {
                            loadRemoteData()
                        } else {
                            dataNeedsRefresh = true
                        }
                    }
                }
                override fun onUpdateFailed(key: String, error: Any) {
                }
            }
            SessionData.addObserver("SD_UtenteLoggato", sessionDataObserver!!)
        }
        if (dataNeedsRefresh) {
            dataNeedsRefresh = false
            loadRemoteData()
        }
    }

    /**
     * A row tap only toggles its expansion in the adapter.
     */
    override fun onItemClick(view: View?, position: Int) {
        (list.adapter as? ListaAssistitiAdapter)?.expandItemAtPosition(position)
    }

    override fun onVersamentiButtonClick(view: View?, position: Int) {
        val intent = Intent(requireContext(), AllegatiGaranziaActivity::class.java)
        // The position indexes dataSource, the same list that was given to the adapter.
        intent.putExtra("Arg_ItemID", dataSource!![position].id!!)
        intent.putExtra("Arg_TipoGaranzia", DettaglioGaranziaFragment.TipoGaranziaAssicurativa.PREVIDENZA_COMPLEMENTARE)
        intent.putExtra("Arg_TipoAllegato", AllegatiGaranziaActivity.TipoAllegatoGaranzia.VERSAMENTO)
        startActivity(intent)
    }

    override fun onAdesioneButtonClick(view: View?, position: Int) {
        val pdf = dataSource!![position].pdf
        // Set before the null check, so a row without a pdf clears any pending download name.
        currentlyDownloading = pdf
        if (pdf != null) {
            loading = showProgressDialog(requireContext(), true)
            viewModel?.downloadDocumento(pdf)
        }
    }

    /**
     * Loads without opening a progress dialog, unlike loadRemoteData.
     */
    override fun reloadRemoteData() {
        loadData()
    }

    /**
     * Opens a progress dialog first; the rows observer closes it, or loadData does when it cannot
     * send the request.
     */
    override fun loadRemoteData() {
        loading = showProgressDialog(requireContext())
        loadData()
    }

    private fun loadData() {
        val utente = SessionData.get("SD_UtenteLoggato") as? Utente
        val idRivendita = (SessionData.get("SD_CurrentRivendita") as? Rivendita)?.idRivendita
        // Without a logged user or a current rivendita, no request is sent, and the progress
        // dialog and the swipe indicator are closed.
        if (utente != null && idRivendita != null) {
            val params = HashMap<String, Any?>()
            params["idRivendita"] = idRivendita
            params["CodiceFiscale"] = utente.codiceFiscaleLogin
            // The answer is parsed as Previdenza_ElencoPraticheResponse and arrives through the
            // rows observer.
            viewModel?.getRows("previdenza_Assistiti", Previdenza_ElencoPraticheResponse::class.java, params)
        } else {
            loading?.dismiss()
            swipeContainer.isRefreshing = false
        }
    }

}
