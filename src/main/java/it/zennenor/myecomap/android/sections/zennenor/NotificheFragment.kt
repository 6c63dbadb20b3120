/*
 * Shows the logged-in user's notifications, taking the list from the session cache when one is
 * stored and otherwise requesting it through the shared view model. onCreate copies the navigation
 * arguments and onCreateView attaches the adapter. onActivityCreated registers the rows observer
 * first and only then calls loadRemoteData, so a server reply always finds the observer in place.
 * Both the cached path and the observer path set dataSource, hand it to the adapter and may open
 * the detail of the notification named by idNotifica. idNotifica is cleared after that check, so
 * the detail opens at most once.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.text.TextUtils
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
import it.zennenor.myecomap.android.model.Notifica
import it.zennenor.myecomap.android.model.Notifiche_CodiceFiscaleResponse
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.zennenor.myecomap.android.sections.SectionItemFragment
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.showProgressDialog

class NotificheFragment : SectionItemFragment(), NotificheAdapter.ItemClickListener {

    /**
     * The list the adapter was last given; it stays null until a cached or fetched list arrives.
     */
    private var dataSource: List<Notifica>? = null
    private val args: NotificheFragmentArgs by navArgs()
    /**
     * Id of a notification whose detail should open as soon as the list is known; it is set to
     * null after the first lookup.
     */
    private var idNotifica: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fills the section fields this fragment and its superclass read later from the navigation
        // arguments.
        section = args.section
        sectionItem = args.sectionItem
        idNotifica = args.idNotifica


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // The adapter and layout manager are attached once here; later data only replaces the
        // adapter's items through setItems.
        view?.run {
            list.adapter = NotificheAdapter(requireContext())
            list.layoutManager = object : LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {}
        }

        view?.findViewById<TextView>(R.id.section_title)?.text = "Notifiche"
        view?.findViewById<TextView>(R.id.section_item_title)?.text = "Notifiche Zennenor"

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The fragment-scoped view model is created only if the superclass has not already
        // provided one.
        if (viewModel == null) {
            viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        }

        // Every reply from getRows closes the progress dialog and the pull-to-refresh spinner
        // before either rows or the error are handled.
        viewModel?.rows?.observe(viewLifecycleOwner, {
            it?.let {

                loading?.dismiss()

                swipeContainer.isRefreshing = false

                if (it.error == null) {
                    // Elements that are not Notifica are dropped. An empty reply carries no list
                    // and empties the screen.
                    dataSource = (it.success as? List<*>)?.filterIsInstance<Notifica>() ?: emptyList()
                    dataSource?.run {
                        // Only a non-empty result can open idNotifica.
                        if (this.isNotEmpty()) {
                            (list.adapter as? NotificheAdapter)?.setItems(this)
                            (list.adapter as? NotificheAdapter)?.setClickListener(this@NotificheFragment)

                            // Only a digits-only id is looked up, compared as an Int with each
                            // item's idNotifica. With "42", the first item with idNotifica 42
                            // opens without animation, and with no match the list stays on screen.
                            if (idNotifica != null && TextUtils.isDigitsOnly(idNotifica)) {
                                val position = this.indexOfFirst {
                                    it.idNotifica == idNotifica?.toInt()
                                }
                                if (position >= 0) {
                                    findNavController().navigate(
                                        NotificheFragmentDirections.actionNotificheFragmentToDettaglioNotificaFragmentNoAnimation(
                                            this[position]
                                        )
                                    )
                                }
                                // Cleared even when nothing matched, so a later refresh never
                                // navigates on its own.
                                idNotifica = null
                                return@observe
                            }
                        } else {
                            (list.adapter as? NotificheAdapter)?.setItems(this)
                        }
                    }
                } else {
                    // On error, dataSource and the adapter keep the previous list, and only the
                    // message is shown.
                    it.error?.also { errorMessage ->
                        showGeneralError(errorMessage)
                    }
                }
            }
        })

        // Runs after the observer is registered, so a request started from here delivers its reply
        // to it.
        loadRemoteData()
    }

    /**
     * A cached list under "SD_ElencoNotifiche" is shown directly, with no request and no observer
     * involvement. A cached empty list is still shown as empty and not fetched.
     */
    override fun loadRemoteData() {
        val dataSource = SessionData.get("SD_ElencoNotifiche")
        // Elements that are not Notifica are dropped, and a cached value that is not a List gives
        // null, which leads to a fetch.
        val dataSourceFiltered = (dataSource as? List<*>)?.filterIsInstance<Notifica>()
        this.dataSource = dataSourceFiltered

        if (this.dataSource != null) {
            loading?.dismiss()
            (list.adapter as? NotificheAdapter)?.setItems(this.dataSource!!)
            (list.adapter as? NotificheAdapter)?.setClickListener(this)

            // Applies the same one-time lookup of idNotifica as the observer.
            if (idNotifica != null && TextUtils.isDigitsOnly(idNotifica)) {
                val position = this.dataSource!!.indexOfFirst {
                    it.idNotifica == idNotifica?.toInt()
                }
                if (position >= 0) {
                    findNavController().navigate(
                        NotificheFragmentDirections.actionNotificheFragmentToDettaglioNotificaFragmentNoAnimation(
                            this.dataSource!![position]
                        )
                    )
                }
                idNotifica = null
                return
            }

        } else {
            // The dialog is kept in loading so the observer can close it when the reply arrives.
            loading = requireContext().showProgressDialog()
            loadData()
        }
    }

    /**
     * Skips the session cache and always requests the list from the server again.
     */
    override fun reloadRemoteData() {
        loadData()
    }

    override fun onItemClick(view: View?, position: Int) {
        // The position indexes dataSource, so it must stay the same list the adapter was given. A
        // tap while the list is rebound has no position.
        if (position == RecyclerView.NO_POSITION) return
        // A tapped item opens its detail with the animated action, while the idNotifica path uses
        // the one without animation.
        val action = NotificheFragmentDirections.actionNotificheFragmentToDettaglioNotificaFragment(dataSource!![position])
        findNavController().navigate(action)
    }

    private fun loadData() {
        // If no Utente is stored under "SD_UtenteLoggato", no request is made and the observer
        // gets no reply.
        val utente = SessionData.get("SD_UtenteLoggato") as? Utente
        utente?.let {
            val params: HashMap<String, Any?> = HashMap<String, Any?>().apply {
                // The server call "elencoNotifiche" receives the user's codiceFiscaleLogin under
                // "CodiceFiscale", and its reply is parsed as Notifiche_CodiceFiscaleResponse.
                this["CodiceFiscale"] = it.codiceFiscaleLogin
            }

            viewModel?.run { this.getRows("elencoNotifiche", Notifiche_CodiceFiscaleResponse::class.java, params) }
        }
    }

}
