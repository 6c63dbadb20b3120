/*
 * Supplies the four navigation actions that leave ProfiloPersonaleFragment, one for each menu row.
 * Each factory wraps only an action id in ActionOnlyNavDirections, so every destination receives
 * an empty argument Bundle. The private constructor means the companion functions are the only way
 * to get these actions.
 */
package it.zennenor.myecomap.android.sections.home

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import it.zennenor.myecomap.android.R

class ProfiloPersonaleFragmentDirections private constructor() {
  companion object {
    fun actionProfiloPersonaleFragmentToModificaDatiPersonaliFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_profiloPersonaleFragment_to_modificaDatiPersonaliFragment)

    fun actionProfiloPersonaleFragmentToModificaPasswordFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_profiloPersonaleFragment_to_modificaPasswordFragment)

    fun actionProfiloPersonaleFragmentToDatiBancariFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_profiloPersonaleFragment_to_datiBancariFragment)

    fun actionProfiloPersonaleFragmentToImpostazioniPrivacyFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_profiloPersonaleFragment_to_impostazioniPrivacyFragment)
  }
}
