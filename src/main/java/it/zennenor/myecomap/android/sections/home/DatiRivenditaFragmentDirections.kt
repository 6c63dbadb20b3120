/*
 * Builds the argument-free NavDirections for the three navigation actions that leave
 * DatiRivenditaFragment. Each direction is identified only by its action resource id.
 * DatiRivenditaFragment's menu picks one of them per tapped row.
 */
package it.zennenor.myecomap.android.sections.home

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import it.zennenor.myecomap.android.R

class DatiRivenditaFragmentDirections private constructor() {
    companion object {
        /**
         * Used for menu row 2, which leads to the screen that changes the current Rivendita.
         */
        fun actionDatiRivenditaFragmentToCambioRivenditaFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_datiRivenditaFragment_to_cambioRivenditaFragment)

        fun actionDatiRivenditaFragmentToModificaDatiFatturazioneFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_datiRivenditaFragment_to_modificaDatiFatturazioneFragment)

        fun actionDatiRivenditaFragmentToModificaDatiRivenditaFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_datiRivenditaFragment_to_modificaDatiRivenditaFragment)
    }
}
