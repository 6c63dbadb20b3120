/*
 * Shows the logged-in user's payment documents for the current rivendita, one kind at a time as
 * chosen by tipoPagamento, filtered to a single year. loadData asks the shared CommonViewModel for
 * rows, and the rows observer in onActivityCreated keeps the full reply in allPagamenti, derives
 * the list of years and picks the newest one if none is chosen yet. updateList then filters into
 * pagamenti and hands that list to ListaPagamentiAdapter. Expanding a bollettino fetches its rate
 * once and caches them by idPremio; document taps set currentlyDownloading, and the download
 * observer turns the matching Base64 reply into a temporary PDF opened in PdfViewActivity.
 * tipoPagamento is lateinit and must be set before onCreateView runs.
 */
package it.zennenor.myecomap.android.sections.pagamenti

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.CustomTypefaceSpan
import it.zennenor.myecomap.android.common.PdfViewActivity
import it.zennenor.myecomap.android.model.Bollettino
import it.zennenor.myecomap.android.model.ElencoBollettiniRate_idRivenditaCodiceFiscaleResponse
import it.zennenor.myecomap.android.model.ElencoBollettini_idRivenditaCodiceFiscaleResponse
import it.zennenor.myecomap.android.model.ElencoDocumenti_idRivendita_CodiceFiscaleResponse
import it.zennenor.myecomap.android.model.Fattura
import it.zennenor.myecomap.android.model.Rata
import it.zennenor.myecomap.android.model.Rivendita
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.zennenor.myecomap.android.sections.SectionItemFragment
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import it.norrezo.android.appengine.library.common.showProgressDialog
import java.io.File

open class ListaPagamentiFragment: SectionItemFragment(), ListaPagamentiAdapter.ItemClickListener {
    /**
     * Decides which endpoint is called, which response class is parsed and which tipo string
     * filters Fattura rows; FATTURA and NOTADICREDITO share the elencoFatture call and differ only
     * in filtering.
     */
    enum class TipoPagamento(val value: Int) {
        BOLLETTINO(0),
        FATTURA(1),
        NOTADICREDITO(2)
    }

    private var sectionItemTitle: TextView? = null
    /**
     * Year text matched against the parts of anno or searched in Fattura.data; it stays null until
     * rows first arrive and is kept across reloads, so a refresh keeps the user's choice.
     */
    private var selectedYear: String? = null
    /**
     * pdf path of the document being awaited; the download observer acts only on a reply whose
     * DocumentName equals it, then clears it.
     */
    private var currentlyDownloading: String? = null
    /**
     * Filtered list whose indexes match adapter positions; every click handler indexes into it.
     */
    private var pagamenti: List<Any>? = null
    /**
     * Unfiltered last reply, so a year change refilters without a new request.
     */
    private var allPagamenti: List<Any>? = null
    /**
     * Cache of Rata lists keyed by idPremio as a string; recreated on each bollettini load and set
     * to null by reloadRemoteData.
     */
    private var files: HashMap<String, Any>? = null
    private lateinit var filterImage: ImageView
    private var years: MutableList<String>? = null
    /**
     * Set when a new ViewModel is created or the user changes while the fragment is not focused;
     * onActivityCreated consumes it.
     */
    private var dataNeedsRefresh = false
    lateinit var tipoPagamento: TipoPagamento
    /**
     * True only when years is non-empty; showFilter is reachable only while it holds.
     */
    private var isFilterEnabled = false

    override fun loadRemoteData() {
        // The dialog is dismissed by the rows observer, on both success and error.
        loading = showProgressDialog(requireContext())
        loadData()
    }

    private fun loadData() {
        val utente = SessionData.get("SD_UtenteLoggato") as? Utente
        val id = (SessionData.get("SD_CurrentRivendita") as? Rivendita)?.idRivendita
        // Without a user or a rivendita nothing is asked, so the load ends here.
        if (utente == null || id == null) {
            loading?.dismiss()
            swipeContainer.isRefreshing = false
            return
        }
        var params: HashMap<String, Any> = HashMap()
        params["idRivendita"] = id
        params["CodiceFiscale"] = utente.codiceFiscaleLogin
        when(this.tipoPagamento) {
            TipoPagamento.BOLLETTINO -> {
                // A fresh map, so rate cached for an earlier load are not shown for the new rows.
                files = HashMap()
                viewModel?.getRows("elencoBollettini", ElencoBollettini_idRivenditaCodiceFiscaleResponse::class.java, params)
            }
            TipoPagamento.FATTURA, TipoPagamento.NOTADICREDITO -> {
                viewModel?.getRows("elencoFatture", ElencoDocumenti_idRivendita_CodiceFiscaleResponse::class.java, params)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A new ViewModel has no rows yet, so a load is scheduled at the end of this method; a
        // retained one keeps its LiveData value, which the observer below receives again on
        // attach.
        if (viewModel == null) {
            dataNeedsRefresh = true
            viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        }

        viewModel?.rows?.observe(viewLifecycleOwner) {
            val result = it ?: return@observe
            val data = result.success
            if (data != null) {
                val action = result.action
                // Rate replies arrive on the same rows LiveData and are told apart by this action
                // prefix; idPremio is read back from the request parameters.
                if (action?.startsWith("elencoRateBollettini_") == true) {
                    val rate = (result.success as? List<Any>)?.filterIsInstance<Rata>()
                    val idPremio = result.parameters?.get("idPremio") as? Int
                    if (idPremio == null) return@observe
                    if (rate != null) {
                        this.files!![idPremio.toString()] = rate
                        // Position in the filtered pagamenti, which matches adapter positions; the
                        // open row is filled only if it is still the expanded one, otherwise the
                        // cache serves the next expand.
                        val indexPosition = this.pagamenti?.filterIsInstance<Bollettino>()?.indexOfFirst { it.idPremio == idPremio }
                        if (indexPosition == null) return@observe
                        if ((this.list.adapter as? ListaPagamentiAdapter)?.getExpandedItem() == indexPosition) {
                            (this.list.adapter as? ListaPagamentiAdapter)?.populateFilesListAtPosition(indexPosition, (this.files!![idPremio.toString()] as? List<Any>)?.filterIsInstance<Rata>())
                        }
                    }
                }
                else {
                    // Any other action is a full list reply for the current tipoPagamento.
                    when (this.tipoPagamento) {
                        TipoPagamento.BOLLETTINO -> {
                            val bollettini = (result.success as? List<Any>)?.filterIsInstance<Bollettino>()
                            allPagamenti = bollettini
                            val wipList = mutableListOf<String>()
                            bollettini?.forEach {
                                // anno can hold several years: "2021/2022" adds "2021" and "2022",
                                // each only once.
                                it.anno?.split("/")?.forEach {
                                    val date = it.trim()
                                    if (!wipList.contains(date)) {
                                        wipList.add(date)
                                    }
                                }
                            }
                            this.years = wipList
                        }
                        TipoPagamento.FATTURA -> {
                            val fatture = (result.success as? List<Any>)?.filterIsInstance<Fattura>()
                            allPagamenti = fatture
                            val wipList = mutableListOf<String>()
                            fatture?.forEach {
                                if (it.tipo == "FATTURA") {
                                    // The year is the text before the first "-", so "2023-05-10"
                                    // gives "2023"; only rows of tipo FATTURA count.
                                    val year = it.data?.split("-")?.get(0)?.trim()
                                    if (year != null && !wipList.contains(year)) {
                                        wipList.add(year)
                                    }
                                }
                            }
                            this.years = wipList
                        }
                        TipoPagamento.NOTADICREDITO -> {
                            val fatture = (result.success as? List<Any>)?.filterIsInstance<Fattura>()
                            allPagamenti = fatture
                            val wipList = mutableListOf<String>()
                            fatture?.forEach {
                                // Same year extraction as above, but only for rows of tipo NOTE DI
                                // CREDITO.
                                if (it.tipo == "NOTE DI CREDITO") {
                                    val year = it.data?.split("-")?.get(0)?.trim()
                                    if (year != null && !wipList.contains(year)) {
                                        wipList.add(year)
                                    }
                                }
                            }
                            this.years = wipList
                        }
                    }
                    // The newest year is picked only the first time; strings are sorted, so
                    // ["2021","2023","2022"] gives "2023", the same as numeric order for
                    // four-digit years.
                    if (this.selectedYear == null) {
                        this.years?.let {
                            if (it.isNotEmpty()) {
                                this.selectedYear = it.sorted().reversed()[0]
                            }
                        }
                    }
                    // With no years the filter icon is dimmed to 0.5 and taps on it do nothing.
                    if (this.years?.isNotEmpty() == true) {
                        this.isFilterEnabled = true
                        this.filterImage.alpha = 1F
                    } else {
                        this.isFilterEnabled = false
                        this.filterImage.alpha = 0.5F
                    }
                    updateList()
                    loading?.dismiss()
                    swipeContainer.isRefreshing = false
                }
            }
            else if (result.error != null) {
                loading?.dismiss()
                swipeContainer.isRefreshing = false
                // The error path closes the dialog and the refresh indicator without touching the
                // current list.
                showGeneralError(result.error!!)
            }
        }

        // Downloads are matched by name, so a reply for a document that is no longer awaited is
        // dropped.
        viewModel?.download?.observe(viewLifecycleOwner) {
            val result = it ?: return@observe
            val parameters = result.parameters

            if (this.currentlyDownloading != null && parameters != null && parameters.containsKey("DocumentName")) {
                val name = parameters["DocumentName"] as? String ?: return@observe
                if (name == this.currentlyDownloading) {
                    loading?.dismiss()
                    if (result.success != null) {
                        // The shown name is the last part after a backslash: "a\b\doc.pdf" gives
                        // "doc.pdf".
                        val realName = this.currentlyDownloading!!.split("\\").last()
                        val file = File.createTempFile("pagamento", "pdf", requireContext().cacheDir)
                        // success holds Base64 text; its bytes are decoded into the raw PDF
                        // written to the cache file.
                        val base64: ByteArray = result.success!!.toByteArray()
                        val pdfBytes: ByteArray = Base64.decode(base64, Base64.DEFAULT)
                        file.writeBytes(pdfBytes)
                        val intent = Intent(requireContext(), PdfViewActivity::class.java).apply {
                            putExtra("file", file)
                            putExtra("filename", realName)
                        }
                        startActivity(intent)
                    }
                    else if (result.error != null) {
                        showGeneralError(result.error!!)
                    }
                    // Cleared after success, error or neither, so a repeated reply for the same
                    // name is ignored.
                    this.currentlyDownloading = null
                }
            }
        }

        // Registered only once per fragment instance; a user change reloads at once if the
        // fragment is focused, otherwise it is deferred through dataNeedsRefresh.
        if (sessionDataObserver == null) {
            sessionDataObserver = object: SessionDataKeyObserver {
                override fun onSessionDataUpdated(key: String) {
                    when(key) {
                        "SD_UtenteLoggato" -> {
                            if (isFocused) {
                                loadRemoteData()
                            } else {
                                dataNeedsRefresh = true
                            }
                        }
                    }
                }

                override fun onUpdateFailed(key: String, error: Any) {
                }
            }
            SessionData.addObserver("SD_UtenteLoggato", sessionDataObserver!!)
        }

        // Runs after both observers are attached, so the reply of this load is not missed.
        if (dataNeedsRefresh) {
            dataNeedsRefresh = false
            loadRemoteData()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)

        if (v != null) {
            // The adapter receives tipoPagamento, which must already be set at this point.
            this.list.adapter = ListaPagamentiAdapter(requireContext(), tipoPagamento)
            (this.list.adapter as? ListaPagamentiAdapter)?.setClickListener(this)
            list.layoutManager = ListaPagamentiLayoutManager(this.activity)
        }

        sectionItemTitle = v?.findViewById(R.id.section_item_title)

        val rightContainer = v?.findViewById<ConstraintLayout>(R.id.right_container)
        var constraints = ConstraintSet()
        // The filter icon is built in code, inserted as the first child of right_container, pinned
        // 36 from its end and centred vertically by its top and bottom constraints.
        this.filterImage = ImageView(requireContext())
        this.filterImage.id = View.generateViewId()
        this.filterImage.setImageDrawable(resources.getDrawable(R.drawable.icon_filter, null))
        // Starts dimmed until a reply supplies at least one year.
        this.filterImage.alpha = 0.5F
        if (rightContainer != null) {
            rightContainer.visibility = View.VISIBLE
            rightContainer.addView(this.filterImage, 0)
            constraints.clone(rightContainer)
            constraints.connect(this.filterImage.id, ConstraintSet.END, rightContainer.id, ConstraintSet.END, 36)
            constraints.connect(this.filterImage.id, ConstraintSet.TOP, rightContainer.id, ConstraintSet.TOP, 0)
            constraints.connect(this.filterImage.id, ConstraintSet.BOTTOM, rightContainer.id, ConstraintSet.BOTTOM, 0)
            constraints.applyTo(rightContainer)
            rightContainer.setConstraintSet(null)
            rightContainer.requestLayout()
        }
        this.filterImage.setOnClickListener {
            if (this.isFilterEnabled) {
                showFilter()
            }
        }

        return v
    }

    private fun showFilter() {
        // The years are sorted as strings and the first and last bound the picker, so every year
        // in between can be chosen even if no row has it; such a year gives an empty list.
        years?.sorted()?.let { years ->
            val relativeLayout = RelativeLayout(requireContext())
            val numberPicker = NumberPicker(requireContext()).apply {
                // Without wrapping, scrolling stops at the oldest and newest year.
                wrapSelectorWheel = false
                maxValue = years.last().toInt()
                minValue = years.first().toInt()
                selectedYear?.let {
                    value = it.toInt()
                }
            }
            val relativeLayoutParams = RelativeLayout.LayoutParams(50, 50)
            val relativeLayoutParamsNumPicker = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            relativeLayoutParamsNumPicker.addRule(RelativeLayout.CENTER_HORIZONTAL)

            relativeLayout.layoutParams = relativeLayoutParams
            relativeLayout.addView(numberPicker, relativeLayoutParamsNumPicker)
            val alert = AlertDialog.Builder(requireContext())
            alert.setTitle(getString(R.string.select_the_year))
            alert.setView(relativeLayout)
            alert.setCancelable(true)
                .setPositiveButton(
                    getString(R.string.ok)
                ) { _, _ ->
                    selectedYear = numberPicker.value.toString()
                    // Applies the chosen year by refiltering allPagamenti; no request is made.
                    updateList()
                }
                .setNegativeButton(
                    getString(R.string.cancel)
                ) { dialog, _ -> dialog.cancel() }
                .create()
                .show()
        }
    }

    private fun updateList() {
        // updateList also closes the progress dialog, since it ends every successful list load.
        loading?.dismiss()

        // The title stays empty when no rows have arrived yet.
        val selectedTitle: String = when (tipoPagamento) {
            TipoPagamento.BOLLETTINO -> {
                val bollettini = allPagamenti?.filterIsInstance<Bollettino>()
                if (bollettini != null) {
                    // Matches each year of anno, so "2021/2022" is listed under 2021 and 2022.
                    pagamenti = bollettini.filter { bollettino ->
                        bollettino.anno?.split("/")?.any { it.trim() == this.selectedYear } == true
                    }
                    getString(R.string.bollettini_del, this.selectedYear)
                } else {
                    ""
                }
            }
            TipoPagamento.FATTURA -> {
                val fatture = allPagamenti?.filterIsInstance<Fattura>()
                if (fatture != null) {
                    // The year is searched anywhere in the data text, not only in the part before
                    // the first "-".
                    pagamenti = fatture.filter { fattura ->
                        fattura.tipo == "FATTURA" && fattura.data?.contains(this.selectedYear!!) == true
                    }
                    getString(R.string.fatture_del, this.selectedYear)
                } else {
                    ""
                }
            }
            TipoPagamento.NOTADICREDITO -> {
                val fatture = allPagamenti?.filterIsInstance<Fattura>()
                if (fatture != null) {
                    pagamenti = fatture.filter { fattura ->
                        fattura.tipo == "NOTE DI CREDITO" && fattura.data?.contains(this.selectedYear!!) == true
                    }
                    getString(R.string.notedicredito_del, this.selectedYear)
                } else {
                    ""
                }
            }
        }

        // The title is replaced only when rows match; the year inside it is set bold, so for a
        // title reading "Fatture del 2023" the span covers indexes 12 to 16.
        if (pagamenti?.isNotEmpty() == true) {
            val builder = SpannableStringBuilder(selectedTitle)
            val boldFont = ResourcesCompat.getFont(requireContext(), R.font.poppins_bold)
            val startIndex: Int = selectedTitle.indexOf(this.selectedYear!!)
            val endIndex = startIndex + this.selectedYear!!.length
            val boldSpan = CustomTypefaceSpan("", boldFont)
            builder.setSpan(boldSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sectionItemTitle?.text = builder
        }

        (this.list.adapter as ListaPagamentiAdapter).setItems(pagamenti)
    }

    override fun onItemClick(view: View?, position: Int) {
        when (tipoPagamento) {
            TipoPagamento.BOLLETTINO -> {
                val expandedItem = (this.list.adapter as? ListaPagamentiAdapter)?.getExpandedItem()
                // A different row, or none, is open: this row opens with its cached rate, or with
                // null, and the rate are then requested.
                if (expandedItem == null || expandedItem != position) {
                    val idPremio = (this.pagamenti?.get(position) as? Bollettino)?.idPremio
                    val rate = if (idPremio != null) (this.files?.get(idPremio.toString()) as? List<Any>)?.filterIsInstance<Rata>() else null
                    (this.list.adapter as? ListaPagamentiAdapter)?.expandItemAtPosition(position, rate)
                    if (rate == null) {
                        // Without a logged user the request is skipped, though the row has already
                        // been expanded.
                        val utente = SessionData.get("SD_UtenteLoggato") as? Utente ?: return
                        if (idPremio != null) {
                            var params: HashMap<String, Any> = HashMap()
                            params["idPremio"] = idPremio
                            params["CodiceFiscale"] = utente.codiceFiscaleLogin
                            // The id in the action lets the response find its item.
                            // endpoint names the shared configuration entry.
                            viewModel?.getRows(
                                "elencoRateBollettini_$idPremio",
                                ElencoBollettiniRate_idRivenditaCodiceFiscaleResponse::class.java,
                                params,
                                endpoint = "elencoRateBollettini"
                            )
                        }
                    }
                }
                else {
                    (this.list.adapter as? ListaPagamentiAdapter)?.expandItemAtPosition(position)
                }
            }
            else -> {
                (this.list.adapter as? ListaPagamentiAdapter)?.expandItemAtPosition(position)
            }
        }
    }

    /**
     * Takes the pdf of the tapped row; with no pdf neither a dialog nor a request is made.
     */
    override fun onButtonClick(view: View?, position: Int) {
        this.currentlyDownloading = when(this.tipoPagamento) {
            TipoPagamento.BOLLETTINO -> (pagamenti!![position] as? Bollettino)?.pdf
            TipoPagamento.FATTURA, TipoPagamento.NOTADICREDITO -> (pagamenti!![position] as? Fattura)?.pdf
        }

        if (this.currentlyDownloading != null) {
            loading = showProgressDialog(requireContext(), true)
            viewModel?.downloadDocumento(this.currentlyDownloading!!)
        }
    }

    /**
     * A rata button passes its own pdf path, which needs no lookup in pagamenti.
     */
    override fun onButtonRataClick(view: View, pdf: String) {
        this.currentlyDownloading = pdf

        if (this.currentlyDownloading != null) {
            loading = showProgressDialog(requireContext(), true)
            viewModel?.downloadDocumento(this.currentlyDownloading!!)
        }
    }

    /**
     * Only fatture and note di credito have a letter document; for bollettini nothing is
     * requested.
     */
    override fun onComunicazioneButtonClick(view: View?, position: Int) {
        this.currentlyDownloading = when(this.tipoPagamento) {
            TipoPagamento.FATTURA, TipoPagamento.NOTADICREDITO -> (pagamenti!![position] as? Fattura)?.pdfLettera
            else -> null
        }

        if (this.currentlyDownloading != null) {
            loading = showProgressDialog(requireContext(), true)
            viewModel?.downloadDocumento(this.currentlyDownloading!!)
        }
    }

    /**
     * Clears the rate cache and reloads without opening a new progress dialog; the rows observer
     * still ends the refresh indicator.
     */
    override fun reloadRemoteData() {
        this.files = null
        loadData()
    }
}
