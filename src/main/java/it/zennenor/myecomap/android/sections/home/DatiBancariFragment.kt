/*
 * Reuses the EditPersonalDataFragment screen with tipoProfilo set to BANCA during onCreate.
 */
package it.zennenor.myecomap.android.sections.home

import android.os.Bundle

class DatiBancariFragment : EditPersonalDataFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tipoProfilo = TipoProfilo.BANCA
    }
}
