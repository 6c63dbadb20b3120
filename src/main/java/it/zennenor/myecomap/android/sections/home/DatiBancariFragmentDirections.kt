/*
 * Builds the argument-free NavDirections for the navigation action from DatiBancariFragment to
 * AggiungiIbanFragment, identified only by its resource id.
 */
package it.zennenor.myecomap.android.sections.home

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import it.zennenor.myecomap.android.R

class DatiBancariFragmentDirections private constructor() {
    companion object {
        fun actionDatiBancariFragmentToAggiungiIbanFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_datiBancariFragment_to_aggiungiIbanFragment)
    }
}
