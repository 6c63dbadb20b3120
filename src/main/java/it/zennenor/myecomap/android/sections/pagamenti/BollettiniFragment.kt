/*
 * Configures the shared ListaPagamentiFragment for the BOLLETTINO payment type, copying section
 * and sectionItem from its navigation arguments in onCreate once super.onCreate has run.
 */
package it.zennenor.myecomap.android.sections.pagamenti

import android.os.Bundle
import androidx.navigation.fragment.navArgs

class BollettiniFragment : ListaPagamentiFragment() {
    val args: BollettiniFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        section = args.section
        sectionItem = args.sectionItem
        tipoPagamento = TipoPagamento.BOLLETTINO
    }

}
