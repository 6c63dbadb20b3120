/*
 * Shows the "fisco" section as a list of image rows and opens only the items whose controller is
 * "IndiciSintetici". Those items go to the IndiciSintetici screen with the data source and the
 * tapped item as arguments.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.findNavController

import it.zennenor.myecomap.android.sections.SectionAdapter
import it.zennenor.myecomap.android.sections.SectionFragment
import it.norrezo.android.appengine.library.configuration.SectionItem

/**
 * Fragment for visualization of Fisco section
 */
class FiscoFragment : SectionFragment() {

    override fun createListAdapter(rowType: SectionAdapter.RowType?) {
        // The rowType passed in is ignored, and every call asks the base class for ITEM_WITH_IMAGE
        // rows.
        super.createListAdapter(SectionAdapter.RowType.ITEM_WITH_IMAGE)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Set before super.onCreateView, so any use of sectionId inside it sees "fisco".
        sectionId = "fisco"
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun openSectionItem(item: SectionItem?) {
        item?.let {
            // A null item, or an item with any other controller, does nothing.
            if (it.controller == "IndiciSintetici") {
                // dataSource!! throws if the data source is still null when an item is opened.
                val action = FiscoFragmentDirections.actionFiscoFragmentToIndiciSinteticiFragment(dataSource!!, it)
                findNavController().navigate(action)
            }
        }
    }

    companion object {
        fun newInstance(): FiscoFragment = FiscoFragment()
    }
}
