/*
 * Reuses EditPersonalDataFragment and sets its profile type to FATTURAZIONE right after the base
 * onCreate runs.
 */
package it.zennenor.myecomap.android.sections.home

import android.os.Bundle

class ModificaDatiFatturazioneFragment : EditPersonalDataFragment() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    tipoProfilo = TipoProfilo.FATTURAZIONE
  }

}
