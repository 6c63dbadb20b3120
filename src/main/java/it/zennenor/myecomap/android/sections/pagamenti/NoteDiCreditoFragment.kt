/*
 * Sets the inherited section, sectionItem and tipoPagamento in onCreate, taking the first two from
 * NoteDiCreditoFragmentArgs and fixing the type to NOTADICREDITO.
 */
package it.zennenor.myecomap.android.sections.pagamenti

import android.os.Bundle
import androidx.navigation.fragment.navArgs

class NoteDiCreditoFragment : ListaPagamentiFragment() {
    val args: NoteDiCreditoFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        section = args.section
        sectionItem = args.sectionItem
        tipoPagamento = TipoPagamento.NOTADICREDITO
    }

}
