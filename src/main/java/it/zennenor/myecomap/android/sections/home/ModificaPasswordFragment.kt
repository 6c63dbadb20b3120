/*
 * Reuses EditPersonalDataFragment, setting tipoProfilo to PASSWORD right after the base onCreate.
 */
package it.zennenor.myecomap.android.sections.home

import android.os.Bundle

class ModificaPasswordFragment: EditPersonalDataFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tipoProfilo = TipoProfilo.PASSWORD
    }
}
