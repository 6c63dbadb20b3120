/*
 * Shows a list of news rows (Notizia) fetched through a shared CommonViewModel, and opens a detail
 * screen when a row is tapped. onCreate copies the navigation arguments into section and
 * sectionItem, and onCreateView installs an empty NewsAdapter on list. onActivityCreated creates
 * the view model only if none is set, observes its rows, and then starts the first load.
 * loadRemoteData shows a progress dialog before requesting, and reloadRemoteData requests without
 * one. The observer dismisses that dialog, stops the swipe refresh and hands the rows to the
 * adapter, and onItemClick later reads the same dataSource by position.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Notizia
import it.zennenor.myecomap.android.model.NotizieResponse
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.zennenor.myecomap.android.sections.SectionItemFragment
import it.norrezo.android.appengine.library.common.showProgressDialog

class NewsFragment : SectionItemFragment(), NewsAdapter.ItemClickListener {

    /**
     * Resolved lazily from the fragment's arguments on first access, which happens in onCreate.
     */
    val args: NewsFragmentArgs by navArgs()
    private var dataSource: List<Notizia>? = null
    /**
     * Set only when this fragment creates the view model itself, so that exactly one first load
     * runs once the observer is registered.
     */
    private var dataNeedsRefresh = false

    override fun loadRemoteData() {
        // The dialog is kept in loading so that the rows observer can dismiss it when a reply
        // arrives.
        loading = requireContext().showProgressDialog()
        loadData()
    }

    override fun reloadRemoteData() {
        loadData()
    }

    private fun loadData() {
        // These keys and values go to getRows unchanged for the "notizie" rows, whose reply is
        // read as NotizieResponse; Qta is 20 and idNotizia is 0 on every call.
        val data = HashMap<String, Any>()
        data["Zennenor"] = true
        data["myZennenor"] = true
        data["Qta"] = 20
        data["idNotizia"] = 0
        viewModel?.getRows("notizie", NotizieResponse::class.java, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        section = args.section
        sectionItem = args.sectionItem
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A view model that is already set is reused, and no load is started from here.
        if (viewModel == null) {
            dataNeedsRefresh = true
            viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        }
        // Bound to viewLifecycleOwner, so the observer is dropped with the view; a null result
        // leaves the dialog and the refresh spinner running.
        viewModel?.rows?.observe(viewLifecycleOwner) { result ->
            if (result == null) {
                return@observe
            }
            loading?.dismiss()
            // Both the success and the error branch pass through here, so the spinner stops either
            // way.
            swipeContainer.isRefreshing = false
            if (result.error == null) {
                // Elements that are not Notizia are dropped; the result is a new list. An empty
                // reply carries no list: the rows shown before are cleared.
                dataSource = (result.success as? List<*>)?.filterIsInstance<Notizia>()?.let { ArrayList(it) } ?: ArrayList()
                (list.adapter as? NewsAdapter)?.setItems(dataSource!!)
                (list.adapter as? NewsAdapter)?.setClickListener(this@NewsFragment)
            } else {
                result.error?.let { showGeneralError(it) }
            }
        }
        // The load starts only after observe, so the reply cannot arrive before anyone is
        // listening.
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
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.let {
            // The adapter starts empty and is filled only by the rows observer.
            list.adapter = NewsAdapter(requireContext())
            list.layoutManager = object : LinearLayoutManager(activity, VERTICAL, false) {}
        }
        view?.findViewById<TextView>(R.id.section_title)?.also { title -> title.text = "News" }
        view?.findViewById<TextView>(R.id.section_item_title)?.also { title -> title.text = "News Acme" }
        return view
    }

    override fun onItemClick(view: View?, position: Int) {
        // The position indexes dataSource, which is the same list handed to the adapter; this
        // needs a non-null dataSource. A tap while the list is rebound has no position.
        if (position == RecyclerView.NO_POSITION) return
        // The whole Notizia is passed as the argument; NewsFragmentDirections puts it into the
        // Bundle.
        val action = NewsFragmentDirections.actionNewsFragmentToDettaglioNewsFragment(dataSource!![position])
        findNavController().navigate(action)
    }
}
