/*
 * Lists the privacy documents of a section and opens a chosen one as a PDF. loadData asks
 * CommonViewModel for the "elencoDocumenti" rows, and the rows observer fills dataSource and the
 * adapter. A button tap stores that document's percorso in currentlyDownloading and requests the
 * download. The download observer accepts only the reply whose DocumentName parameter matches,
 * decodes it into a cache file and starts PdfViewActivity. onCreateView must create the adapter
 * before the observers registered in onActivityCreated hand it items, and a session key observer
 * triggers reloads.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import it.zennenor.myecomap.android.common.PdfViewActivity
import it.zennenor.myecomap.android.model.DocumentiPrivacyResponse
import it.zennenor.myecomap.android.model.DocumentoPrivacy
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.zennenor.myecomap.android.sections.SectionItemFragment
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import it.norrezo.android.appengine.library.common.showProgressDialog

import java.io.File

class DocumentiFragment : SectionItemFragment(), DocumentiAdapter.ItemClickListener {
    /**
     * navArgs reads the arguments bundle lazily through DocumentiFragmentArgs.fromBundle, so a
     * missing or null argument throws on first access in onCreate.
     */
    val args: DocumentiFragmentArgs by navArgs()

    private var dataSource: List<DocumentoPrivacy>? = null
    /**
     * Non-null only while a download is pending; it is cleared after the matching reply, so later
     * emissions are ignored.
     */
    private var currentlyDownloading: String? = null

    /**
     * Set when the view model is first created, or when the session key changes while the fragment
     * is unfocused; it is consumed at the end of onActivityCreated.
     */
    private var dataNeedsRefresh: Boolean = false

    override fun loadRemoteData() {
        // Only this path shows a progress dialog; reloadRemoteData relies on the swipe indicator,
        // which the rows observer also stops.
        loading = showProgressDialog(requireContext())
        loadData()
    }

    override fun reloadRemoteData() {
        loadData()
    }

    private fun loadData() {
        viewModel?.getRows("elencoDocumenti", DocumentiPrivacyResponse::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup Data
        section = args.section
        sectionItem = args.sectionItem
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A view model that already exists is reused without reloading; only the first creation
        // schedules a load.
        if (viewModel == null) {
            dataNeedsRefresh = true
            viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        }
        // Bound to viewLifecycleOwner, so the observer goes away with the view, and a recreated
        // view receives the last rows value again.
        viewModel?.rows?.observe(viewLifecycleOwner, { rows ->
            when {
                rows == null -> {
                    // Nothing
                }
                else -> {
                    // Any non-null reply, success or error, ends both the dialog and the swipe
                    // refresh.
                    loading?.dismiss()
                    swipeContainer.isRefreshing = false
                }
            }
            when {
                rows == null -> {
                    // Nothing
                }
                rows.error == null -> {
                    dataSource = when(rows.success) {
                        is List<*> -> {
                           // Elements of other types are dropped silently.
                           rows.success.filterIsInstance<DocumentoPrivacy>()
                        }
                        // An empty reply carries no list: the rows shown before are cleared.
                        else -> emptyList()
                    }
                    (list.adapter as? DocumentiAdapter)?.setItems(dataSource!!)
                    (list.adapter as? DocumentiAdapter)?.setClickListener(this)
                }
                rows.error != null -> {
                    showGeneralError(rows.error)
                }
            }
        })
        viewModel?.download?.observe(viewLifecycleOwner, {downloaded ->
            when {
                downloaded == null -> {
                    // Nothing
                }
                else -> {
                    // The reply is matched by its DocumentName parameter against
                    // currentlyDownloading, so replies for other documents leave the dialog and
                    // state untouched.
                    if (currentlyDownloading != null && downloaded.parameters  != null &&
                        downloaded.parameters.containsKey("DocumentName") &&
                        downloaded.parameters["DocumentName"] as? String == currentlyDownloading) {
                        loading?.dismiss()
                        when {
                            downloaded.success != null -> {
                                val doc = downloaded.success
                                // Example: a percorso of a\b\doc.pdf splits on the single
                                // backslash to doc.pdf; without a backslash the whole path is
                                // kept.
                                val filename : String = currentlyDownloading!!.split("\\").last()
                                // createTempFile picks a unique name in the cache directory, so
                                // repeated downloads do not overwrite one another.
                                val file = File.createTempFile("documento", "pdf", requireContext().cacheDir)
                                // The document arrives Base64 encoded
                                file.writeBytes(Base64.decode(doc!!.toByteArray(), Base64.DEFAULT))
                                val pdfIntent = Intent(requireContext(), PdfViewActivity::class.java)
                                // The File itself goes into the intent, with the short name passed
                                // separately for display.
                                pdfIntent.putExtra("file", file)
                                pdfIntent.putExtra("filename", filename)
                                startActivity(pdfIntent)
                            }
                            downloaded.error != null -> {
                                showGeneralError(downloaded.error)
                            }
                        }
                        // Cleared after both success and error, so the next tap starts a fresh
                        // match.
                        currentlyDownloading = null
                    }
                }
            }
        })
        // The observer is registered only once per fragment instance, even when onActivityCreated
        // runs again.
        if (sessionDataObserver == null) {
            sessionDataObserver = object :
                SessionDataKeyObserver {
                override fun onSessionDataUpdated(key: String) {
                    if (key == "SD_UtenteLoggato") {
                        // While unfocused, the reload is deferred through dataNeedsRefresh to the
                        // next onActivityCreated.
                        if (isFocused) {
                            loadRemoteData()
                        } else {
                            dataNeedsRefresh = true
                        }
                    }
                }
                override fun onUpdateFailed(key: String, error: Any) {
                    // Nothing, not used
                }
            }
            SessionData.addObserver("SD_UtenteLoggato", sessionDataObserver!!)
        }
        if (dataNeedsRefresh) {
            dataNeedsRefresh = false
            // Runs after both observers are attached.
            loadRemoteData()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Call the superclass
        val v = super.onCreateView(inflater, container, savedInstanceState)

        // Setup Table
        if (v != null) {
            list.adapter = DocumentiAdapter(this.requireContext())

            // A vertical, non-reversed list.
            list.layoutManager = object : LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) { }
        }

        return v
    }

    override fun onItemClick(view: View, position: Int) {
        (list.adapter as? DocumentiAdapter)?.expandItemAtPosition(position)
    }

    override fun onButtonClick(view: View, position: Int) {
        // A tap while the list is rebound has no position.
        if (position == RecyclerView.NO_POSITION) return
        // Positions index dataSource because the adapter was given this same list; a null percorso
        // starts no download.
        currentlyDownloading = dataSource!![position].percorso
        if (currentlyDownloading != null) {
            loading = showProgressDialog(requireContext(), true)
            viewModel?.downloadDocumento(currentlyDownloading!!)
        }
    }
}
