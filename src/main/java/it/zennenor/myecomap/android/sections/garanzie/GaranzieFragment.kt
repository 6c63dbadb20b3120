/*
 * Opens the "garanzie" section screen and uses its base class for the list. A tap on an item is
 * routed by the item's controller string. "GaranzieFideiussorie" opens the list screen and passes
 * the section and the tapped item. "GaranzieAssicurative" opens its screen with no arguments. Any
 * other value, or a null item or controller, does nothing.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import it.zennenor.myecomap.android.sections.SectionAdapter
import it.zennenor.myecomap.android.sections.SectionFragment
import it.norrezo.android.appengine.library.configuration.SectionItem

class GaranzieFragment : SectionFragment() {
    companion object {
        fun newInstance(): GaranzieFragment {
            return GaranzieFragment()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        sectionId = "garanzie"

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun openSectionItem(item: SectionItem?) {
        if (item != null) {
            val ctrl = item.controller

            if (ctrl != null) {
                if (ctrl == "GaranzieFideiussorie") {
                    val navController = NavHostFragment.findNavController(this)
                    // dataSource must be non-null here, because !! throws otherwise. The receiving
                    // fragment reads these two values back as args.section and args.sectionItem.
                    navController.navigate(GaranzieFragmentDirections.actionGaranzieFragmentToGaranzieFideiussorieFragmentFromGaranzie(dataSource!!, item))
                } else if (ctrl == "GaranzieAssicurative") {
                    val navController = NavHostFragment.findNavController(this)
                    navController.navigate(GaranzieFragmentDirections.actionGaranzieFragmentToGaranzieAssicurativeFragment())
                }
            }
        }
    }

    override fun createListAdapter(rowType: SectionAdapter.RowType?) {
        // The rowType argument is ignored, and the list is always built with image rows.
        super.createListAdapter(SectionAdapter.RowType.ITEM_WITH_IMAGE)
    }
}
