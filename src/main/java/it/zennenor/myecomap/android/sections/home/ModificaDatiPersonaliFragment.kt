/*
 * Reuses EditPersonalDataFragment and sets its profile type to PERSONALE right after the base
 * onCreate runs.
 */
package it.zennenor.myecomap.android.sections.home

import android.os.Bundle

class ModificaDatiPersonaliFragment : EditPersonalDataFragment() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    tipoProfilo = TipoProfilo.PERSONALE
  }

}
