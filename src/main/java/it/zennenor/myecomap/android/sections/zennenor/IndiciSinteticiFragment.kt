/*
 * Shows a list of IndiceSintetico rows for the logged-in user and the current Rivendita, and can
 * export them as a PDF. Loading starts at the end of onActivityCreated or when the session's
 * logged-in user changes. The view model's rows LiveData then fills the adapter and closes the
 * progress dialog and swipe indicator. A click on position 0 opens the first row's title and text.
 * A click on position size + 1 fills an HTML asset template and hands it to the shared
 * PdfGenerator, which calls didCreateFile to open the PDF viewer.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import pdf.generator.PdfGenerator
import it.zennenor.myecomap.android.DescriptionActivity
import it.zennenor.myecomap.android.common.PdfViewActivity
import it.zennenor.myecomap.android.model.DatiTitolare
import it.zennenor.myecomap.android.model.IndiceSintetico
import it.zennenor.myecomap.android.model.QuadriContabiliResponse
import it.zennenor.myecomap.android.model.Rivendita
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.zennenor.myecomap.android.sections.SectionItemFragment
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import it.norrezo.android.appengine.library.common.showProgressDialog
import java.io.File
import java.text.NumberFormat
import java.util.Currency
import java.util.HashMap

class IndiciSinteticiFragment : SectionItemFragment(), IndiciSinteticiAdapter.ItemClickListener,
    PdfGenerator.Listener {

    /**
     * Read lazily from the fragment's arguments through IndiciSinteticiFragmentArgs.fromBundle,
     * which throws if either value is missing.
     */
    val args: IndiciSinteticiFragmentArgs by navArgs()
    /**
     * Last successful list, and null until the first reply arrives; item clicks take the first
     * element and the size from it.
     */
    private var dataSource: List<IndiceSintetico>? = null
    /**
     * Set when a load is owed but not yet started. It is only consumed at the end of
     * onActivityCreated, so a deferred refresh waits until that method runs again.
     */
    private var dataNeedsRefresh = false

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
        val v = super.onCreateView(inflater, container, savedInstanceState)

        // The adapter and layout are set only when the base class returned a view, since list
        // belongs to that view.
        if (v != null) {
            list.adapter = IndiciSinteticiAdapter(requireContext())
            list.layoutManager = object : LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {}
        }

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A new view model means nothing has been loaded yet, so the first load is scheduled for
        // the end of this method.
        if (viewModel == null) {
            dataNeedsRefresh = true
            viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        }

        // Observing with viewLifecycleOwner removes the observer when this view is destroyed, so a
        // recreated view registers its own.
        viewModel.let { viewModel ->
            viewModel?.rows?.observe(viewLifecycleOwner) { result ->
                result ?: return@observe

                // Every reply, success or error, ends the progress dialog and the pull-to-refresh
                // spinner.
                loading?.dismiss()
                swipeContainer.isRefreshing = false

                if (result.error == null) {
                    // Elements that are not IndiceSintetico are dropped. An empty reply carries no
                    // list: the rows shown before are cleared.
                    dataSource = (result.success as? List<*>)?.filterIsInstance<IndiceSintetico>() ?: emptyList()

                    (list.adapter as? IndiciSinteticiAdapter)?.setItems(dataSource!!)
                    (list.adapter as? IndiciSinteticiAdapter)?.setClickListener(this)
                } else if (result.error != null) {
                    showGeneralError(result.error)
                }
            }
        }

        // The observer is registered once per fragment instance, and later runs of this method
        // reuse it.
        if (sessionDataObserver == null) {
            sessionDataObserver = object : SessionDataKeyObserver {
                override fun onSessionDataUpdated(key: String) {
                    if ("SD_UtenteLoggato" == key) {
                        // A change of logged-in user reloads at once only while the fragment is
                        // focused; otherwise the reload is deferred through dataNeedsRefresh.
                        if (this@IndiciSinteticiFragment.isFocused) {
                            loadRemoteData()
                        } else {
                            dataNeedsRefresh = true
                        }
                    }
                }

                override fun onUpdateFailed(key: String, error: Any) = Unit
            }
            SessionData.addObserver("SD_UtenteLoggato", sessionDataObserver!!)
        }

        if (dataNeedsRefresh) {
            dataNeedsRefresh = false
            loadRemoteData()
        }
    }

    /**
     * Only two positions react: 0 shows the first row's description, and size + 1 builds the PDF.
     * With 3 rows that is position 4, and positions 1 to 3 do nothing.
     */
    override fun onItemClick(view: View, position: Int) {
        if (position == 0) {
            if (dataSource?.get(0)?.titolo != null && dataSource?.get(0)?.testo != null) {
                val intent = Intent(requireContext(), DescriptionActivity::class.java)
                intent.putExtra("Arg_Title", dataSource!![0].titolo!!)
                intent.putExtra("Arg_Text", dataSource!![0].testo!!.replace("\t", ""))
                startActivity(intent)
            }
        } else if (position == (dataSource!!.size + 1)) {
            val utente = SessionData.get("SD_UtenteLoggato") as? Utente
            val titolare = SessionData.get("SD_DatiTitolare") as? DatiTitolare
            // The PDF needs the logged-in user, the holder data and the first row's title and
            // text; if any of them is missing the click does nothing.
            if (utente != null && titolare != null && dataSource?.get(0)?.titolo != null && dataSource?.get(0)?.testo != null) {
                // The template gets the holder's name (empty if null), the login tax code, the
                // first row's title and text, and the values block. html is null only when the
                // fragment has no context.
                loading = showProgressDialog(requireContext(), true)

                // Genera il documento
                val html: String? = context?.assets?.open("html/indicisintetici.html")?.bufferedReader()
                    .use { it?.readText() }
                    ?.replace("__NAME__", titolare.nome ?: "")
                    ?.replace("__FISCAL_CODE__", utente.codiceFiscaleLogin)
                    ?.replace("__TITLE__", dataSource!![0].titolo!!)
                    ?.replace("__DESCRIPTION__", dataSource!![0].testo!!)
                    ?.replace("__VALORI__", let {
                        // Builds the __VALORI__ block. Each row with both quadro and valore
                        // becomes one div, formatted as euros with exactly two decimals in the
                        // default locale, so 1234.5 under an Italian locale prints as 1.234,50 €.
                        // Rows missing either field are skipped.
                        val currencyFormat = NumberFormat.getCurrencyInstance()
                        currencyFormat.currency = Currency.getInstance("EUR")
                        currencyFormat.minimumFractionDigits = 2
                        currencyFormat.maximumFractionDigits = 2

                        var values = ""
                        dataSource!!.forEach { indiceSintetico ->
                            if (indiceSintetico.quadro != null && indiceSintetico.valore != null) {
                                values += "<div class=\"value\"><div class=\"quadro\">${indiceSintetico.quadro}</div><div class=\"valore\">${currencyFormat.format(indiceSintetico.valore)}</div></div>"
                            }
                        }

                        values
                    })

                if (html != null) {
                    // createTempFile puts a unique part between prefix and suffix, so repeated
                    // exports get distinct files in the cache directory.
                    val file = File.createTempFile(
                        "IndiciSintetici_Acme",
                        "pdf",
                        requireContext().cacheDir
                    )

                    // Invia l'html al generatore di PDF
                    val generator = synchronized(PdfGenerator::class.java) {
                        // One PdfGenerator is shared by the whole process; it is created lazily
                        // under a lock on its class, so two callers cannot each create one.
                        if (PdfGenerator.instance == null) {
                            PdfGenerator.instance = PdfGenerator()
                        }
                        PdfGenerator.instance
                    }
                    // The listener is replaced even when a conversion is already running, so that
                    // conversion's result reaches this fragment.
                    generator.listener = this@IndiciSinteticiFragment
                    val generatorContext = context ?: throw IllegalArgumentException("context can't be null")
                    // Avvia la conversione solo se non è già in corso
                    if (!generator.converting) {
                        // The inputs are set and converting is raised before the generator is
                        // posted. A second click in the meantime then finds converting true and
                        // leaves the running job's html and file untouched.
                        generator.context = generatorContext
                        generator.html = html
                        generator.file = file
                        generator.converting = true
                        // The generator is a Runnable that runs later on the main looper, not
                        // inside this click.
                        Handler(generator.context.mainLooper).post(generator)
                    }
                }
            }
        }
    }

    /**
     * Requests the rows for the current Rivendita and the user's tax code; the reply arrives
     * through the rows observer set in onActivityCreated.
     */
    private fun loadData() {
        val utente = SessionData.get("SD_UtenteLoggato") as? Utente
        val currentRivendita = SessionData.get("SD_CurrentRivendita") as? Rivendita

        if (utente != null && currentRivendita != null && currentRivendita.idRivendita != null) {
            val parameters = HashMap<String, Any?>()
            parameters["idRivendita"] = currentRivendita.idRivendita!!
            parameters["CodiceFiscale"] = utente.codiceFiscaleLogin
            viewModel?.getRows(
                "quadriContabili",
                QuadriContabiliResponse::class.java,
                parameters
            )
        } else {
            // No answer will come to end the progress dialog or the swipe indicator.
            loading?.dismiss()
            swipeContainer.isRefreshing = false
        }
    }

    /**
     * Called by PdfGenerator once the file is written. It closes the dialog opened at the click
     * and passes the file to PdfViewActivity under a fixed display name.
     */
    override fun didCreateFile(outputFile: File) {
        loading?.dismiss()

        val intent = Intent(requireContext(), PdfViewActivity::class.java)
        intent.putExtra("file", outputFile)
        intent.putExtra("filename", "IndiciSintetici_Acme.pdf")
        startActivity(intent)
    }

    /**
     * Shows a progress dialog before loading, while reloadRemoteData loads without one. Either the
     * rows observer or loadData's fallback branch closes the dialog.
     */
    override fun loadRemoteData() {
        loading = showProgressDialog(requireContext())
        loadData()
    }

    override fun reloadRemoteData() {
        loadData()
    }
}
