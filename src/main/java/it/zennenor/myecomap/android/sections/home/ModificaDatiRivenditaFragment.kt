/*
 * Reuses EditPersonalDataFragment and sets its profile type to RIVENDITA right after the base
 * onCreate runs.
 */
package it.zennenor.myecomap.android.sections.home

import android.os.Bundle

class ModificaDatiRivenditaFragment : EditPersonalDataFragment() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    tipoProfilo = TipoProfilo.RIVENDITA
  }

}
