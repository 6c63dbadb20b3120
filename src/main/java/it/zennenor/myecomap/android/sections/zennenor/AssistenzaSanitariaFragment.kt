/*
 * Shows the health-assistance section: a header built from the "assistenzasanitaria" section
 * config, then a list of people covered for the current rivendita and the logged-in user.
 * onCreateView builds the views and the adapter. onActivityCreated runs after it, so
 * swipeContainer and list are already set when it attaches the rows observer, registers a session
 * observer on the logged-in user and starts the first load. Loads go through loadData to
 * CommonViewModel.getRows, and the observer on its rows LiveData either fills the adapter or shows
 * an error, closing the progress dialog and refresh spinner in both cases.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import it.zennenor.myecomap.android.DescriptionWebViewActivity
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.AssistitiInCopertura_idRivendita_CodiceFiscaleResponse
import it.zennenor.myecomap.android.model.AssistitoAssistenzaSanitaria
import it.zennenor.myecomap.android.model.Rivendita
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import it.norrezo.android.appengine.library.common.addTopInset
import it.norrezo.android.appengine.library.common.showProgressDialog
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import it.norrezo.android.appengine.library.configuration.SectionManager

class AssistenzaSanitariaFragment : Fragment(), AssistenzaSanitariaAdapter.ItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onCreateView and used there to pick the section config by id.
     */
    lateinit var sectionId: String
    lateinit var swipeContainer: SwipeRefreshLayout
    lateinit var list: RecyclerView

    private var viewModel: CommonViewModel? = null
    lateinit var headerImageView: ImageView
    var dataSource: Section? = null
    /**
     * Holds the list from the last successful answer; an error answer leaves it unchanged.
     */
    var rows: List<AssistitoAssistenzaSanitaria>? = null

    /**
     * Shown by loadRemoteData and dismissed by the rows observer or by loadData when no request is
     * sent.
     */
    var loading: AlertDialog? = null

    /**
     * True between onResume and onPause; decides whether a user change reloads at once or is
     * deferred.
     */
    private var isFocused = false
    /**
     * Marks a load that is due; it is checked and cleared only in onActivityCreated.
     */
    private var dataNeedsRefresh = false
    var sessionDataObserver: SessionDataKeyObserver? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view model is null only on the first call for this fragment instance, so a recreated
        // view reuses it without forcing a new load.
        if (viewModel == null) {
            dataNeedsRefresh = true
            viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        }
        // Bound to the view's lifecycle, so each view recreation adds a fresh observer and the old
        // one ends with the old view.
        viewModel?.rows?.observe(
            viewLifecycleOwner ,
            androidx.lifecycle.Observer { result ->
                if (result == null) {
                    // A null value is ignored and leaves the dialog and spinner as they are.
                    return@Observer
                }
                loading?.dismiss()
                swipeContainer.isRefreshing = false
                when {
                    result.error == null -> {
                        // An answer with no rows, or anything that is not a list, gives null
                        // rows. Elements of other types are dropped.
                        rows = (result.success as? List<Any?>)?.filterIsInstance<AssistitoAssistenzaSanitaria>()
                        // An empty or missing list leaves only the description row.
                        (list.adapter as? AssistenzaSanitariaAdapter)?.setItems(rows)
                    }
                    // On this path the adapter keeps the rows it already had.
                    result.error != null -> showGeneralError(result.error)
                }
            }
        )

        // Registered once per fragment instance and kept across view recreation; removed in
        // onDestroy.
        if (sessionDataObserver == null) {
            sessionDataObserver =
                object : SessionDataKeyObserver {
                    override fun onSessionDataUpdated(key: String) {
                        if (key == "SD_UtenteLoggato") {
                            // While the fragment is resumed the list reloads at once with a
                            // progress dialog; otherwise the reload waits for the next
                            // onActivityCreated.
                            if (isFocused) {
                                loadRemoteData()
                            } else {
                                dataNeedsRefresh = true
                            }
                        }
                    }

                    override fun onUpdateFailed(
                        key: String,
                        error: Any,
                    ) {}
                }
            // Only changes to the logged-in user key reach this observer; the current rivendita
            // key is read in loadData but not observed.
            SessionData.addObserver("SD_UtenteLoggato", sessionDataObserver!!)
        }

        if (dataNeedsRefresh) {
            dataNeedsRefresh = false
            loadRemoteData()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Must be set before the section lookup below.
        sectionId = "assistenzasanitaria"

        val root = inflater.inflate(R.layout.assistenzasanitaria_fragment, container, false)
        // Requires the host activity to be MainActivity, since the cast throws otherwise.
        root.addTopInset((activity as MainActivity).topMargin)

        swipeContainer = root.findViewById(R.id.swipe_container)
        swipeContainer.setOnRefreshListener(this)

        val title = root.findViewById<TextView>(it.norrezo.android.appengine.library.R.id.title)
        list = root.findViewById(R.id.list)
        headerImageView = root.findViewById(R.id.header_image)

        // A null sections list leaves dataSource null, so no title, image or adapter is set; a
        // non-null list must contain this id, because first throws when nothing matches.
        dataSource = SectionManager.model.sections?.first { it.id == sectionId }

        if (dataSource != null) {
            title.text = dataSource!!.title
            if (dataSource!!.image != null) {
                // The image name maps to a drawable resource with dots replaced by underscores
                val resName = dataSource!!.image!!.replace(".", "_")
                val identifier = resources.getIdentifier(resName, "drawable", activity?.packageName)
                val drawable = resources.getDrawable(identifier, null)
                headerImageView.setImageDrawable(drawable)
            }
            title.setTextColor(Color.parseColor(dataSource!!.color))
            // The adapter exists only when the section config was found; without it the safe casts
            // turn setItems and getItem into no-ops.
            createListAdapter()
        }

        return root
    }

    override fun onResume() {
        super.onResume()
        isFocused = true
    }

    override fun onDestroy() {
        super.onDestroy()
        SessionData.removeObserver(sessionDataObserver)
        sessionDataObserver = null
    }

    override fun onPause() {
        super.onPause()
        isFocused = false
    }

    override fun onRefresh() {
        // A swipe reload skips the progress dialog because the refresh spinner is already showing.
        reloadRemoteData()
    }

    override fun onItemClick(view: View, position: Int) {
        // The first row opens the section's info page, rows after the second are patients
        if (position == 0) {
            val descrizione = Intent(requireContext(), DescriptionWebViewActivity::class.java)
            // Newlines in the section title become spaces.
            descrizione.putExtra("Arg_Title", dataSource!!.title?.replace("\n"," "))
            val buf = context?.assets?.open("html/assistenzasanitaria_info.html")?.bufferedReader()
            // use closes the reader after reading the whole asset; with no context the text extra
            // is null.
            val description = buf?.use { it.readText() }
            descrizione.putExtra("Arg_Text", description)
            if (dataSource!!.color != null)
                descrizione.putExtra("Arg_TitleColor", dataSource!!.color)
            startActivity(descrizione)
        } else if (position > 1) {
            // The raw list position is passed to the adapter, which maps it to its own items.
            val listItem = (list.adapter as? AssistenzaSanitariaAdapter)?.getItem(position)

            if (listItem != null) {

                // Only rows with exactly this role navigate; taps on other rows do nothing.
                if (listItem.ruolo == "Titolare di Rivendita") {
                    var sectionItem: SectionItem? = null
                    // The first item titled "Le tue pratiche" is used; if none exists, the tap is
                    // ignored.
                    for (item in dataSource?.items.orEmpty()) {
                        if (item.title == "Le tue pratiche") {
                            sectionItem = item
                            break
                        }
                    }
                    if (sectionItem != null) {
                        // A row with no id is skipped, since the destination takes a non-null Int.
                        if (listItem.id != null) {
                            val directions =
                                AssistenzaSanitariaFragmentDirections.actionAssistenzaSanitariaFragmentToLeTuePraticheFragment(
                                    listItem.id!!,
                                    dataSource!!,
                                    sectionItem
                                )

                            NavHostFragment.findNavController(this)
                                .navigate(directions)
                        }

                    }
                }
            }

        }
    }

    fun loadRemoteData() {

        // The dialog is shown before the request so that the answer or the no-request branch can
        // close it.
        loading = showProgressDialog(requireContext())

        loadData()
    }

    fun reloadRemoteData() {
        loadData()
    }

    /**
     * A request is sent only with a logged-in user and a current rivendita that has an id.
     * Otherwise nothing is requested, and the progress dialog and refresh spinner are closed.
     */
    private fun loadData() {
        val user = SessionData.get("SD_UtenteLoggato") as? Utente

        val rivendita = (SessionData.get("SD_CurrentRivendita") as? Rivendita)

        if (user != null && rivendita != null && rivendita.idRivendita != null) {
            val arguments = HashMap<String, Any?>()
            // codiceFiscaleLogin is passed as it is, so it may be null.
            arguments["idRivendita"] = rivendita.idRivendita!!
            arguments["CodiceFiscale"] = user.codiceFiscaleLogin
            // Nothing is returned here; the rows observer set up in onActivityCreated handles the
            // outcome.
            viewModel?.getRows(
                "assistenzaSanitaria_Assistiti",
                AssistitiInCopertura_idRivendita_CodiceFiscaleResponse::class.java,
                arguments
            )
        } else {
            // Both indicators are closed here because no answer will come to close them.
            loading?.dismiss()
            swipeContainer.isRefreshing = false
        }
    }

    private fun createListAdapter() {
        if (dataSource != null) {
            val adapter = AssistenzaSanitariaAdapter(requireContext(), dataSource!!)
            list.adapter = adapter
            // Vertical and not reversed, so the description row stays at the top.
            list.layoutManager = object : LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {}
            (list.adapter as? AssistenzaSanitariaAdapter)?.setClickListener(this)
        }
    }

    /**
     * A String error is shown as it is, an Int is read as a string resource id, and anything else
     * gets the generic loading error.
     */
    fun showGeneralError(error: Any) {
        val message =
            when (error) {
                is String -> error
                is Int -> resources.getString(error)
                else -> resources.getString(R.string.error_while_loading)
            }
        // No dialog is shown once the fragment is detached from its context.
        if (context != null) {
            val errorDialog = AlertDialog.Builder(requireContext())
            errorDialog.apply {
                setMessage(message)
                setCancelable(true)
            }
            errorDialog
                .setPositiveButton(R.string.ok) { _, _ -> }
                .show()
        }
    }

}
