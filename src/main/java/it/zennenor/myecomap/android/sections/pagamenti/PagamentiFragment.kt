/*
 * Shows the section with id "pagamenti" and, when an item is opened, navigates to the destination
 * that matches the item's controller string, passing dataSource and the item as arguments.
 */
package it.zennenor.myecomap.android.sections.pagamenti

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import it.zennenor.myecomap.android.sections.SectionFragment
import it.norrezo.android.appengine.library.configuration.SectionItem

/**
 * E' il fragment principale che gestisce la scelta del pagamento:
 * in funzione del controller dell'item apre scadenze, bollettini, fatture o note di credito.
 */
class PagamentiFragment : SectionFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Assigned before calling super, so the inherited onCreateView already sees the
        // "pagamenti" id when it runs.
        sectionId = "pagamenti"

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun openSectionItem(item: SectionItem?) {
        // A null item or a null controller is ignored, with no navigation.
        item ?: return
        item.controller ?: return
        // Matching is exact and case-sensitive on four names, and any other controller value does
        // nothing. dataSource must be non-null here or !! throws NullPointerException.
        when (item.controller) {
            "Scadenze" ->
                findNavController().navigate(
                    PagamentiFragmentDirections.actionPagamentiFragmentToScadenzeFragment(dataSource!!, item)
                )
            "Bollettini" ->
                findNavController().navigate(
                    PagamentiFragmentDirections.actionPagamentiFragmentToBollettiniFragment(dataSource!!, item)
                )
            "Fatture" ->
                findNavController().navigate(
                    PagamentiFragmentDirections.actionPagamentiFragmentToFattureFragment(dataSource!!, item)
                )
            "NoteDiCredito" ->
                findNavController().navigate(
                    PagamentiFragmentDirections.actionPagamentiFragmentToNoteDiCreditoFragment(dataSource!!, item)
                )
        }
    }

    companion object {
        /**
         * Takes no arguments; sectionId is set later, in onCreateView.
         */
        fun newInstance(): PagamentiFragment {
            return PagamentiFragment()
        }
    }
}
