/*
 * Reuses the EditPersonalDataFragment screen with tipoProfilo set to AGGIUNGI_IBAN during
 * onCreate.
 */
package it.zennenor.myecomap.android.sections.home

import android.os.Bundle

class AggiungiIbanFragment : EditPersonalDataFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tipoProfilo = TipoProfilo.AGGIUNGI_IBAN
    }

}
