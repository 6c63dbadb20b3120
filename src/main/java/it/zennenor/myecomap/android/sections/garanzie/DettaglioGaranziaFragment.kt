/*
 * Shows the detail screen of one insurance guarantee. It reads the section and guarantee type from
 * the navigation arguments, checks the dashboard services in SessionData to decide whether the
 * guarantee is active, and fills the list with the section's items. For an active guarantee with a
 * pending refresh, loadData asks CommonViewModel for that type's rows, and the rows observer
 * stores the payload in dataSource and ends the load. Row taps go through onItemClick, which maps
 * the row to a section item and then navigates, opens an info page or starts a download whose
 * result comes back through the download or fileDownload observers. The view must exist before
 * loadData runs, because loadData writes to views directly.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import it.zennenor.myecomap.android.DescriptionWebViewActivity
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.PdfViewActivity
import it.zennenor.myecomap.android.model.AdesioniTabaccheriaProtettaResponse
import it.zennenor.myecomap.android.model.Dashboard2020Response
import it.zennenor.myecomap.android.model.DownloadDocumentoResult
import it.zennenor.myecomap.android.model.ElencoLotto_idRivendita_CodiceFiscaleResponse
import it.zennenor.myecomap.android.model.GaranziaLotto
import it.zennenor.myecomap.android.model.GaranziaNovennale
import it.zennenor.myecomap.android.model.GaranziaTabaccheriaProtetta
import it.zennenor.myecomap.android.model.GaranziaTemporaneaCasoMorte
import it.zennenor.myecomap.android.model.GaranziaUnaTantum
import it.zennenor.myecomap.android.model.Novennale_PraticaResponse
import it.zennenor.myecomap.android.model.ResultRows
import it.zennenor.myecomap.android.model.Rivendita
import it.zennenor.myecomap.android.model.Servizio
import it.zennenor.myecomap.android.model.TCM_ElencoPraticheResponse
import it.zennenor.myecomap.android.model.UnaTantum_PraticaResponse
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.norrezo.android.appengine.library.apiclient.DownloadFileResult
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import it.norrezo.android.appengine.library.common.addTopInset
import it.norrezo.android.appengine.library.common.showProgressDialog
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.md5

import java.io.File

/**
 * Serves both as the list's click listener and as the swipe-to-refresh listener, and both are
 * wired in onCreateView.
 */
class DettaglioGaranziaFragment : Fragment(), DettaglioGaranziaAdapter.ItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Supplies the section and the guarantee type, which onCreate copies into fields before any
     * view is built.
     */
    val args: DettaglioGaranziaFragmentArgs by navArgs()
    /**
     * Created once per fragment instance in onActivityCreated. While it is still null there, the
     * load is the first one, and that forces a fetch of the rows.
     */
    private var viewModel: CommonViewModel? = null

    /**
     * True between onResume and onPause. A session update while focused reloads at once, and
     * otherwise it only sets dataNeedsRefresh.
     */
    var isFocused: Boolean = false
    /**
     * When true, the next loadData for an active guarantee fetches rows and clears the flag. When
     * false, loadData only re-renders with the rows already held.
     */
    private var dataNeedsRefresh: Boolean = false
    /**
     * Set at the start of loadData and cleared on every path that ends a load, including the rows
     * observer.
     */
    private var isLoading: Boolean = false

    lateinit var swipeContainer: SwipeRefreshLayout
    lateinit var statusContainer: ConstraintLayout
    private lateinit var statusImage: ImageView
    lateinit var list: RecyclerView
    /**
     * Progress dialog opened by loadRemoteData or by a download. It is dismissed with null-safe
     * calls when the load or download finishes.
     */
    var loading: AlertDialog? = null
    private lateinit var rootLayout: ConstraintLayout

    var section: Section? = null
    private lateinit var statusLabel: TextView

    private var sessionDataObserver: SessionDataKeyObserver? = null
    /**
     * Set to true once the dashboard lists this guarantee's service as active. It is passed to the
     * adapter and shifts row positions in onItemClick.
     */
    private var isAttiva: Boolean = false

    private var tipoGaranzia: TipoGaranziaAssicurativa? = null
    /**
     * Success payload of the last rows result other than dashboard2020. It is cast to the
     * guarantee's model for the dettaglio and downloadPolizza actions.
     */
    private var dataSource: Any? = null
    /**
     * Path of the document being fetched. The download observer uses it to drop results for other
     * documents and to name the temporary file.
     */
    private var currentlyDownloading: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        section = args.section
        tipoGaranzia = args.tipoGaranzia
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.garanzieassicurative_dettaglio_fragment, container, false)
        // Pushes the content below the host activity's top margin. The cast fails unless the host
        // is MainActivity.
        view.addTopInset((activity as MainActivity).topMargin)
        rootLayout = view.findViewById(R.id.root)
        swipeContainer = view.findViewById(R.id.swipe_container)
        list = view.findViewById(R.id.list)
        statusContainer = view.findViewById(R.id.status_container)

        swipeContainer.setOnRefreshListener(this)

        // Without a guarantee type no adapter is attached, so every later setItems call does
        // nothing because of the safe cast.
        tipoGaranzia?.let { garanzia ->
            list.adapter = DettaglioGaranziaAdapter(requireContext(), garanzia)
            (list.adapter as? DettaglioGaranziaAdapter)?.setClickListener(this)
            // An empty anonymous subclass, so the list behaves like a plain vertical
            // LinearLayoutManager.
            list.layoutManager = object : LinearLayoutManager(activity) {
            }
        }

        val title: TextView = view.findViewById(it.norrezo.android.appengine.library.R.id.title)
        val description: TextView = view.findViewById(R.id.description)
        // Color.parseColor throws IllegalArgumentException if the section colour string is not in
        // a format it accepts.
        section?.color?.let { title.setTextColor(Color.parseColor(it)) }
        title.text = section?.title
        description.text = section?.subtitle
        statusImage = view.findViewById(R.id.status_image)
        statusLabel = view.findViewById(R.id.status)
        return view
    }

    /**
     * Decides the active state from SessionData and then either renders the section items or
     * requests the type's rows. Every early exit clears isLoading, the dialog and the swipe
     * indicator, so none of them is left running.
     */
    private fun loadData() {
        isLoading = true
        val utente = SessionData["SD_UtenteLoggato"] as? Utente
        val currentRivendita = SessionData["SD_CurrentRivendita"] as? Rivendita
        // Entries that are not Servizio are dropped. The result is null when the key is missing or
        // does not hold a list.
        val servizi =
                (SessionData["SD_Dashboard"] as? List<*>)?.mapNotNull {
                    it as? Servizio
                }
        // The header is reset to inactive before each decision, and only the active branch below
        // switches it back.
        statusImage.setImageDrawable(resources.getDrawable(R.drawable.header_garanzia_nonattiva, null))
        view!!.findViewById<TextView>(R.id.status).text = getString(R.string.garanzia_non_attiva)

        // If any prerequisite is missing, the load ends with the header shown as inactive and no
        // items set on the adapter.
        if (tipoGaranzia == null || utente == null || currentRivendita == null || currentRivendita.idRivendita == null || servizi.isNullOrEmpty()) {
            isLoading = false
            loading?.dismiss()
            swipeContainer.isRefreshing = false
            return
        }

        // Types valued 1000 or more (POLIZZA_INFORTUNI, RC_CAPOFAMIGLIA, RCA) have no dashboard
        // service. The status header is hidden and the items are shown with the current isAttiva.
        tipoGaranzia?.let { tipo ->
            if (tipo.value >= 1000) {
                // Garanzia non gestita
                statusContainer.visibility = View.GONE

                isLoading = false
                loading?.dismiss()
                swipeContainer.isRefreshing = false
                (list.adapter as? DettaglioGaranziaAdapter)?.setItems(section?.items, isAttiva)
            } else {
                // A matching service needs idServizio equal to the type value and attivo equal to
                // 1. For example, LOTTO (24) is active only if the dashboard has a service with
                // idServizio 24 and attivo 1.
                val isActive =
                        servizi.find {
                            it.idServizio == tipo.value && it.attivo == 1
                        } != null

                if (isActive) {
                    isAttiva = true
                    view!!.findViewById<TextView>(R.id.status).text = getString(R.string.garanzia_attiva)
                    statusImage.setImageDrawable(resources.getDrawable(R.drawable.header_garanzia_attiva, null))

                    // idRivendita was already checked for null above, so this let only unwraps it.
                    currentRivendita.idRivendita?.let { idRivendita ->
                        val params = hashMapOf("idRivendita" to idRivendita, "CodiceFiscale" to utente.codiceFiscaleLogin as Any?)
                        // Without a pending refresh the rows already fetched are shown again by the
                        // else branch, which ends the load.
                        when (tipo.takeIf { dataNeedsRefresh }) {
                            // With a pending refresh, each handled type clears the flag and
                            // requests its own action, and the load then ends in the rows
                            // observer. PREVIDENZA_COMPLEMENTARE has no branch here, so it reaches
                            // else even with a refresh pending, and the flag stays set.
                            TipoGaranziaAssicurativa.NOVENNALE ->
                                if (dataNeedsRefresh) {
                                    dataNeedsRefresh = false
                                    // The action name passed here comes back as result.action in
                                    // the rows observer, which handles every name except
                                    // dashboard2020 in the same way.
                                    viewModel?.getRows("novennale_Pratica", Novennale_PraticaResponse::class.java, params)
                                }
                            TipoGaranziaAssicurativa.LOTTO ->
                                if (dataNeedsRefresh) {
                                    dataNeedsRefresh = false
                                    viewModel?.getRows("lotto_Pratica", ElencoLotto_idRivendita_CodiceFiscaleResponse::class.java, params)
                                }
                            TipoGaranziaAssicurativa.TABACCHERIA_PROTETTA ->
                                if (dataNeedsRefresh) {
                                    dataNeedsRefresh = false
                                    viewModel?.getRows("tabaccheriaProtetta_Adesioni", AdesioniTabaccheriaProtettaResponse::class.java, params)
                                }
                            TipoGaranziaAssicurativa.TEMPORANEA_CASO_MORTE ->
                                if (dataNeedsRefresh) {
                                    dataNeedsRefresh = false
                                    viewModel?.getRows("temporaneaCasoMorte_Polizza", TCM_ElencoPraticheResponse::class.java, params)
                                }
                            TipoGaranziaAssicurativa.UNA_TANTUM ->
                                if (dataNeedsRefresh) {
                                    dataNeedsRefresh = false
                                    viewModel?.getRows("unaTantum_Pratica", UnaTantum_PraticaResponse::class.java, params)
                                }
                            else -> {
                                isLoading = false
                                loading?.dismiss()
                                swipeContainer.isRefreshing = false
                                (list.adapter as? DettaglioGaranziaAdapter)?.setItems(section?.items, isAttiva)
                            }
                        }
                    }

                } else {
                    // Garanzia non attiva
                    isLoading = false
                    // An inactive guarantee fetches nothing and just renders the section items.
                    loading?.dismiss()
                    swipeContainer.isRefreshing = false
                    (list.adapter as? DettaglioGaranziaAdapter)?.setItems(section?.items, isAttiva)
                }
            }
        }

    }

    /**
     * The blocking dialog is shown only when the swipe indicator is not already spinning, so a
     * pull-to-refresh never shows both at once.
     */
    private fun loadRemoteData() {

        if (!swipeContainer.isRefreshing) {
            loading = requireContext().showProgressDialog()
        }
        loadData()
    }

    /**
     * Triggered by pull-to-refresh. It asks only for dashboard2020, whose success the rows
     * observer skips, so the spinner is cleared by a later load or by an error result.
     */
    private fun reloadRemoteData() {
        val utente = SessionData["SD_UtenteLoggato"] as? Utente
        val currentRivendita = SessionData["SD_CurrentRivendita"] as? Rivendita
        if (utente == null || currentRivendita == null || currentRivendita.idRivendita == null) {
            return
        }
        val params = hashMapOf("idRivendita" to currentRivendita.idRivendita, "CodiceFiscale" to utente.codiceFiscaleLogin as Any?)
        viewModel?.getRows("dashboard2020", Dashboard2020Response::class.java, params)
    }

    /**
     * A String is shown as it is and an Int is read as a string resource id. Anything else, null
     * included, gives the generic loading error.
     */
    private fun showGeneralError(error: Any?) {
        val errorMessage = when (error) {
            is String -> error
            is Int -> resources.getString(error)
            else -> resources.getString(R.string.error_while_loading)
        }

        // When the fragment is detached, context is null and no dialog appears.
        context?.let {
            AlertDialog.Builder(it).apply {
                setMessage(errorMessage)
                setCancelable(true)
                setPositiveButton(R.string.ok) { _, _ -> }
            }.show()
        }
    }

    /**
     * Creates the view model on the first call, subscribes the observers for this view, registers
     * the session observer once and then starts a load.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only the first creation sets the flag. When the view is recreated later, for example
        // after returning from navigation, the held rows are re-rendered without a new fetch.
        if (viewModel == null) {
            dataNeedsRefresh = true
            viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        }
        // Bound to viewLifecycleOwner, so the observers drop when the view is destroyed and are
        // added again for the next view.
        viewModel?.rows?.observe(viewLifecycleOwner,
                Observer<ResultRows> { result ->
                    result ?: return@Observer
                    result.success?.run {
                        // Dashboard results leave dataSource, the dialog and the refresh indicator
                        // untouched.
                        if (result.action != "dashboard2020") {
                            dataSource = result.success
                            (list.adapter as? DettaglioGaranziaAdapter)?.setItems(section?.items, isAttiva)
                            isLoading = false
                            loading?.dismiss()
                            swipeContainer.isRefreshing = false
                        }
                    } ?: result.error?.run {
                        loading?.dismiss()
                        isLoading = false
                        swipeContainer.isRefreshing = false
                        showGeneralError(result.error)
                    }
                })
        viewModel?.download?.observe(viewLifecycleOwner,
                Observer<DownloadDocumentoResult> { result ->
                    result ?: return@Observer
                    // Results that arrive while no download is pending are ignored, and the dialog
                    // is left as it is.
                    currentlyDownloading?.let { path ->
                        if (result.parameters == null || !result.parameters.containsKey("DocumentName") || result.parameters["DocumentName"] != path) {
                            return@Observer
                        }
                        loading?.dismiss()
                        result.success?.run {
                            // The display name is the text after the last backslash. For example,
                            // "Archivio\Lotto\polizza.pdf" gives "polizza.pdf".
                            val name = path.split("\\").last()
                            // The file is created in the cache directory with the prefix
                            // "pagamento" and passed to PdfViewActivity as a Serializable extra.
                            val file = File.createTempFile("pagamento", "pdf", requireContext().cacheDir).apply {
                                // The payload is Base64 text.
                                writeBytes(Base64.decode(this@run, Base64.DEFAULT))
                            }
                            val intent = Intent(requireContext(), PdfViewActivity::class.java)
                            intent.putExtra("file", file)
                            intent.putExtra("filename", name)
                            startActivity(intent)
                        } ?: result.error?.run {
                            showGeneralError(result.error)
                        }
                        // Cleared after any matching result, so a repeated emission for the same
                        // document is ignored.
                        currentlyDownloading = null
                    }
                })
        // Handles downloads started by "download:" actions. The result is not matched against a
        // path, and currentlyDownloading must be non-null when success arrives.
        viewModel?.fileDownload?.observe(viewLifecycleOwner,
                Observer<DownloadFileResult> { result ->
                    result ?: return@Observer
                    loading?.dismiss()
                    result.success?.run {
                        // The name is the text after the last slash. For example,
                        // "fascicoli/lotto.pdf" gives "lotto.pdf".
                        val name = currentlyDownloading!!.split("/").last()
                        val file = File.createTempFile("pagamento", "pdf", requireContext().cacheDir).apply {
                            // The bytes are written as received, unlike the Base64 payload of the
                            // download observer.
                            writeBytes(this@run)
                        }
                        val intent = Intent(requireContext(), PdfViewActivity::class.java)
                        intent.putExtra("file", file)
                        intent.putExtra("filename", name)
                        startActivity(intent)
                    } ?: result.error?.run {
                        showGeneralError(result.error)
                    }
                })

        // Registered once per fragment instance, so it outlives view recreation until onDestroy
        // removes it.
        if (sessionDataObserver == null) {
            sessionDataObserver = object : SessionDataKeyObserver {
                override fun onSessionDataUpdated(key: String) {
                    // Only the user and dashboard keys matter. An unfocused fragment defers the
                    // work, so the next loadData, run when the view is created again, fetches
                    // rows.
                    when (key) {
                        "SD_Dashboard", "SD_UtenteLoggato" ->
                            if (isFocused) {
                                // This path leaves dataNeedsRefresh unchanged, so an active
                                // guarantee re-renders from the rows already held.
                                loadRemoteData()
                            } else {
                                dataNeedsRefresh = true
                            }
                    }
                }

                // Failed session updates are ignored.
                override fun onUpdateFailed(key: String, error: Any) {
                }
            }
            SessionData.run {
                addObserver("SD_UtenteLoggato", sessionDataObserver!!)
                addObserver("SD_Dashboard", sessionDataObserver!!)
            }
        }

        // Runs on every view creation, showing the dialog unless the swipe indicator is active.
        loadRemoteData()
    }

    /**
     * value is compared with Servizio.idServizio in loadData. Values from 1000 up mark types with
     * no dashboard service.
     */
    enum class TipoGaranziaAssicurativa(val value: Int) {
        TABACCHERIA_PROTETTA(37),
        LOTTO(24),
        NOVENNALE(28),
        UNA_TANTUM(35),
        PREVIDENZA_COMPLEMENTARE(39),
        TEMPORANEA_CASO_MORTE(40),
        POLIZZA_INFORTUNI(1001),
        RC_CAPOFAMIGLIA(1002),
        RCA(1003)
    }

    /**
     * Detaches the view model observers and the session observer, so no later session update
     * reaches this instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel?.detachObservers()
        SessionData.removeObserver(sessionDataObserver)
        sessionDataObserver = null
    }

    /**
     * For TABACCHERIA_PROTETTA and LOTTO the list shown when the guarantee is not active is
     * shifted, so a tap on row n from 1 on reads section item n + 1 instead. Example: inactive
     * LOTTO, tap at position 1, action taken from items[2]. Every other type and position maps
     * one to one.
     */
    override fun onItemClick(view: View, position: Int) {
        var index = position
        tipoGaranzia?.let { tipo ->
            index = when (tipo) {
                TipoGaranziaAssicurativa.TABACCHERIA_PROTETTA, TipoGaranziaAssicurativa.LOTTO -> {
                    if (position >= 1 && !isAttiva) {
                        position + 1
                    } else {
                        position
                    }
                }
                else -> position
            }
        }
        // A missing item or a null action falls through to the empty else branch.
        val action = section!!.items?.get(index)?.action
        // Actions prefixed with "download:" carry the file path to download
        if (action != null && action.startsWith("download:")) {
            // The dialog is dismissed by the fileDownload observer when the result arrives.
            loading = requireContext().showProgressDialog(true)
            // Every occurrence of the prefix is removed. For example, "download:fascicoli/a.pdf"
            // gives "fascicoli/a.pdf".
            val path = action.replace("download:", "")
            currentlyDownloading = path
            viewModel?.downloadFile(path, "downloadFascicolo")
            return
        }
        when (action) {
            "listaSinistri" -> {
                // Passes the item at the mapped index, not at the raw position.
                findNavController().navigate(
                        DettaglioGaranziaFragmentDirections.actionDettaglioGaranziaFragmentToListaSinistriFragment(
                                tipoGaranzia!!, section!!, section!!.items!![index]))
            }
            "assistiti" -> {
                findNavController().navigate(
                        DettaglioGaranziaFragmentDirections.actionDettaglioGaranziaFragmentToListaAssistitiFragment(
                                section!!, section!!.items!![index]))
            }
            "informazioni" -> {
                // Opens a bundled HTML page named after the type. Line breaks in the section title
                // become spaces.
                val intent = Intent(requireContext(), DescriptionWebViewActivity::class.java)
                intent.putExtra("Arg_Title", section!!.title?.replace("\n", " "))
                tipoGaranzia?.let { tipo ->
                    val filename = when (tipo) {
                        TipoGaranziaAssicurativa.TABACCHERIA_PROTETTA -> "tabaccheriaprotetta"
                        TipoGaranziaAssicurativa.LOTTO -> "lotto"
                        TipoGaranziaAssicurativa.NOVENNALE -> "novennale"
                        TipoGaranziaAssicurativa.UNA_TANTUM -> "unatantum"
                        TipoGaranziaAssicurativa.TEMPORANEA_CASO_MORTE -> "temporaneacasomorte"
                        TipoGaranziaAssicurativa.PREVIDENZA_COMPLEMENTARE -> "previdenzacomplementare"
                        TipoGaranziaAssicurativa.POLIZZA_INFORTUNI -> "polizzainfortuni"
                        TipoGaranziaAssicurativa.RC_CAPOFAMIGLIA -> "rccapofamiglia"
                        TipoGaranziaAssicurativa.RCA -> "rca"
                    }
                    // use closes the reader. With no context, info stays null and the activity
                    // receives no text.
                    var info: String? = context?.assets?.open("html/"+ filename + "_info.html")?.bufferedReader().use { it?.readText() }
                    if (tipo == TipoGaranziaAssicurativa.RCA) {
                        val utente = SessionData["SD_UtenteLoggato"] as? Utente
                        utente?.let {
                            // For RCA, every "_FISCAL_CODE_" placeholder becomes the uppercase MD5
                            // of the user's login fiscal code.
                            info = info?.replace("_FISCAL_CODE_", md5(it.codiceFiscaleLogin).uppercase())
                        }
                    }
                    intent.putExtra("Arg_Text", info)
                    if (section!!.color != null) {
                        intent.putExtra("Arg_TitleColor", section!!.color)
                    }
                    startActivity(intent)
                }
            }
            "dettaglio" -> {
                // Uses position rather than index, which is the same here because only
                // TABACCHERIA_PROTETTA and LOTTO are shifted. The unchecked casts require that a
                // rows load for this type has completed, or they throw.
                tipoGaranzia?.let { tipo ->
                    when (tipo) {
                        TipoGaranziaAssicurativa.NOVENNALE -> {
                            findNavController().navigate(
                                    DettaglioGaranziaFragmentDirections.actionDettaglioGaranziaFragmentToDettaglioPolizzaFragment(
                                            dataSource as GaranziaNovennale, null, null, section!!, section!!.items!![position]))
                        }
                        TipoGaranziaAssicurativa.UNA_TANTUM -> {
                            findNavController().navigate(
                                    DettaglioGaranziaFragmentDirections.actionDettaglioGaranziaFragmentToDettaglioPolizzaFragment(
                                            null, null, dataSource as GaranziaUnaTantum, section!!, section!!.items!![position]))
                        }
                        TipoGaranziaAssicurativa.TEMPORANEA_CASO_MORTE -> {
                            findNavController().navigate(
                                    DettaglioGaranziaFragmentDirections.actionDettaglioGaranziaFragmentToDettaglioPolizzaFragment(
                                            null, dataSource as GaranziaTemporaneaCasoMorte, null, section!!, section!!.items!![position]))
                        }
                        else -> {
                            // Do nothing
                        }
                    }
                }
            }
            "downloadPolizza" -> {
                // Takes the pdf path from the loaded model of the type. Other types keep whatever
                // path was already pending.
                currentlyDownloading = when (tipoGaranzia) {
                    TipoGaranziaAssicurativa.TABACCHERIA_PROTETTA -> (dataSource as? GaranziaTabaccheriaProtetta)?.pdf
                    TipoGaranziaAssicurativa.LOTTO -> (dataSource as? GaranziaLotto)?.pdf
                    TipoGaranziaAssicurativa.NOVENNALE -> (dataSource as? GaranziaNovennale)?.pdf
                    TipoGaranziaAssicurativa.UNA_TANTUM -> (dataSource as? GaranziaUnaTantum)?.pdf
                    TipoGaranziaAssicurativa.TEMPORANEA_CASO_MORTE -> (dataSource as? GaranziaTemporaneaCasoMorte)?.pdf
                    else -> currentlyDownloading
                }
                val path = currentlyDownloading
                // The result arrives through the download observer and is matched by its
                // DocumentName parameter.
                if (!path.isNullOrEmpty()) {
                    loading = requireContext().showProgressDialog(true)
                    viewModel?.downloadDocumento(path)
                } else if (tipoGaranzia == TipoGaranziaAssicurativa.LOTTO) {
                    context?.let {
                        AlertDialog.Builder(it).apply {
                            setTitle(getString(R.string.garanzia_pdf_not_available))
                            setMessage(getString(R.string.garanzia_pdf_not_available_write_email, "contact@mail.example"))
                            setCancelable(true)
                            setPositiveButton(R.string.ok) { _, _ -> }
                            // Opens a chooser for a send intent with a mail MIME type and a
                            // prefilled recipient.
                            setNeutralButton(R.string.write_email) { _, _ ->
                                val emailIntent = Intent(Intent.ACTION_SEND)
                                emailIntent.type = "message/rfc822"
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@mail.example"))
                                startActivity(Intent.createChooser(emailIntent, getString(R.string.write_email)))
                            }
                        }.show()
                    }
                } else {
                    // Every other type gets a plain notice with only an OK button.
                    context?.let {
                        AlertDialog.Builder(it).apply {
                            setTitle(getString(R.string.garanzia_pdf_not_available))
                            setCancelable(true)
                            setPositiveButton(R.string.ok) { _, _ -> }
                        }.show()
                    }
                }
            }
            else -> {
            }
        }


    }

    /**
     * Pull-to-refresh only reloads the dashboard and does not call loadData directly.
     */
    override fun onRefresh() {
        reloadRemoteData()
    }

    /**
     * Marks the fragment as visible, so session updates reload immediately.
     */
    override fun onResume() {
        super.onResume()
        isFocused = true
    }

    /**
     * While paused, session updates only set dataNeedsRefresh.
     */
    override fun onPause() {
        super.onPause()
        isFocused = false
    }
}
