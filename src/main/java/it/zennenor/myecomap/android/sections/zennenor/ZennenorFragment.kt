/*
 * Shows the "zennenor" section list and routes each tapped item to another screen, first by its
 * controller and then by its action string. On resume it checks the hosting MainActivity for a
 * pending notification id. If one is present, it goes straight to the notifications item without
 * animation and then clears the id, so the jump fires once. Each time the list adapter is created,
 * its expanded row is restored from SessionData. Most routes pass the dataSource and the tapped
 * item, while the "GaranzieFideiussorie" controller and the "openPolizzaRCA" action look up other
 * sections in SectionManager.model instead.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.findNavController

import it.zennenor.myecomap.android.ComingSoonActivity
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.sections.SectionAdapter
import it.zennenor.myecomap.android.sections.SectionFragment
import it.zennenor.myecomap.android.sections.garanzie.DettaglioGaranziaFragment
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import it.norrezo.android.appengine.library.configuration.SectionManager

/**
 * Fragment for visualization of Zennenor section
 */
class ZennenorFragment : SectionFragment() {

    override fun createListAdapter(rowType: SectionAdapter.RowType?) {
        // The requested rowType is passed through unchanged.
        super.createListAdapter(rowType)

        (list.adapter as? SectionAdapter)?.let {
            // Restores the expanded row saved in SessionData under "SD_Zennenor_ExpandedSection". If
            // nothing is stored, it falls back to -1. A stored value that is not an Int throws
            // here.
            it.expandedSection = SessionData.get("SD_Zennenor_ExpandedSection") as Int? ?: -1
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Assigned before super.onCreateView runs, so any use of sectionId inside it sees
        // "zennenor".
        sectionId = "zennenor"
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // The as? cast yields null when the host is not a MainActivity, and the block below is
        // then skipped.
        val activity = activity as? MainActivity
        if (activity?.idNotifica != null) {
            // Matches the item by its title "Notifiche", not by its controller. dataSource!!
            // throws if the data source is still null here.
            val notificheItem = dataSource!!.items?.firstOrNull { it.title == "Notifiche" }
            if (null != notificheItem) {
                Log.d("ZENNENOR", "entro qui")
                val navController = findNavController()
                val action = ZennenorFragmentDirections.actionZennenorFragmentToNotificheFragmentNoAnimation(dataSource!!, notificheItem, activity.idNotifica)
                navController.navigate(action)
            }
            // Cleared even when no Notifiche item exists, so a later resume does not try to
            // navigate again for the same id.
            activity.idNotifica = null
        }

    }

    override fun openSectionItem(item: SectionItem?) {
        item?.let {

            // This when has no else branch, so unknown controllers do nothing. The action check
            // below runs afterwards in every case, so one item can trigger both a controller route
            // and an action route.
            when (it.controller) {
                "SimulatorePrevidenzaComplementare" -> {
                    findNavController().navigate(ZennenorFragmentDirections.actionZennenorFragmentToSimulatorePrevidenzaComplementare(dataSource!!, it))
                }
                "Insolvenze" -> {
                    val action = ZennenorFragmentDirections.actionZennenorFragmentToInsolvenzeFragment(dataSource!!, it)
                    findNavController().navigate(action)
                }
                "Notifiche" -> {
                    // Passes null for the notification id, whereas onResume passes
                    // activity.idNotifica.
                    findNavController().navigate(ZennenorFragmentDirections.actionZennenorFragmentToNotificheFragment(dataSource!!, it, null))
                }
                "News" -> {
                    val action = ZennenorFragmentDirections.actionZennenorFragmentToNewsFragment(dataSource!!, it)
                    findNavController().navigate(action)
                }
                "GaranzieAssicurative" -> {
                    findNavController().navigate(ZennenorFragmentDirections.actionZennenorFragmentToGaranzieAssicurativeFragment())
                }
                "GaranzieFideiussorie" -> {
                    // Takes the "garanzie" section and its item titled "Garanzie fideiussorie"
                    // from the global model rather than from dataSource. If either is missing,
                    // nothing happens.
                    val section = SectionManager.model.sections?.firstOrNull { it.id == "garanzie" }
                    section?.let {
                        val item = it.items?.firstOrNull { it.title == "Garanzie fideiussorie" }
                        item?.let {
                            // Here item is the looked-up guarantee item, not the tapped one.
                            val action = ZennenorFragmentDirections.actionZennenorFragmentToGaranzieFideiussorieFragment(section, item)
                            findNavController().navigate(action)
                        }
                    }
                }
            }

            // Inside this block it is again the tapped SectionItem, because the when branches
            // above do not rebind it.
            it.action?.let { action ->
                if (action.startsWith("openSection:")) {
                    // Strips the prefix, so "openSection:fisco" becomes "fisco". replace removes
                    // every occurrence, and a name not listed below does nothing.
                    when (action.replace("openSection:", "")) {
                        "contratti" ->
                            findNavController().navigate(ZennenorFragmentDirections.actionZennenorFragmentToContrattiFragment(dataSource!!, it))
                        "fisco" ->
                            findNavController().navigate(ZennenorFragmentDirections.actionZennenorFragmentToFiscoFragment())
                        "assistenzasanitaria" ->
                            findNavController().navigate(ZennenorFragmentDirections.actionZennenorFragmentToAssistenzaSanitariaFragment())
                        "documenti" ->
                            findNavController().navigate(ZennenorFragmentDirections.actionZennenorFragmentToDocumentiFragment(dataSource!!, it))
                    }
                } else if (action == "comingsoon") {
                    // Starts a separate Activity instead of navigating within the graph.
                    startActivity(Intent(requireContext(), ComingSoonActivity::class.java))
                } else if (action == "openPolizzaRCA") {
                    // Looks up the "rccapofamiglia" section in the global model. When it is
                    // absent, nothing opens.
                    val sezioneRCA: Section? = SectionManager.model.sections?.firstOrNull { it.id == "rccapofamiglia" }
                    sezioneRCA?.let {
                        findNavController().navigate(
                                ZennenorFragmentDirections.actionZennenorFragmentToDettaglioGaranziaFragment(DettaglioGaranziaFragment.TipoGaranziaAssicurativa.RCA, it))
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Returns a fragment with no arguments; sectionId is only assigned later, in onCreateView.
         */
        fun newInstance(): ZennenorFragment = ZennenorFragment()
    }
}
