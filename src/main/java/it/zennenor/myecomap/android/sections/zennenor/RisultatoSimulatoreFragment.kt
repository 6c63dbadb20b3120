/*
 * Shows the results of a complementary pension simulation as formatted rows, followed by a footer
 * that opens a new support ticket. onCreate reads the section, the section item and the results
 * from the navigation arguments. onCreateView then builds one label/value pair for each result
 * field that is present and hands the pairs to a RisultatoSimulatoreAdapter on the inherited list.
 * A tap on the footer reaches onItemClick, which navigates to the ticket screen when a section
 * with id "ticket" exists.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.Constants
import it.zennenor.myecomap.android.model.SimulatorePrevidenzaComplementare
import it.zennenor.myecomap.android.sections.SectionItemFragment
import it.norrezo.android.appengine.library.configuration.SectionManager

import java.text.NumberFormat
import java.util.Currency

class RisultatoSimulatoreFragment : SectionItemFragment(), RisultatoSimulatoreAdapter.ItemClickListener {

    val args: RisultatoSimulatoreFragmentArgs by navArgs()

    private var dataSource: MutableList<Pair<String, String>>? = null
    /**
     * Uses the default locale's currency format; onCreateView switches it to euro with exactly two
     * decimals before any value is formatted.
     */
    private var format: NumberFormat = NumberFormat.getCurrencyInstance()
    var results: SimulatorePrevidenzaComplementare? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        section = args.section
        sectionItem = args.sectionItem
        // The arguments are read here so they are set before onCreateView uses them.
        results = args.results
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        if (view != null) {
            // For example, 1234.5 shows as 1.234,50 € under an Italian locale, because both digit
            // limits are set to 2.
            format.currency = Currency.getInstance("EUR")
            format.minimumFractionDigits = 2
            format.maximumFractionDigits = 2

            list.adapter = RisultatoSimulatoreAdapter(requireContext())
            list.layoutManager = object : LinearLayoutManager(activity, VERTICAL, false) {}

            sectionItem?.let {
                // Newlines in the title are replaced with spaces so it reads as one line.
                view.findViewById<TextView>(R.id.section_title).text = sectionItem?.title?.replace("\n", " ")
                view.findViewById<TextView>(R.id.section_item_title).text = getString(R.string.spc_ipotesi)
            }

            results?.let {
                // The list is created only when results exist; otherwise setItems gets null and
                // the screen shows no rows, not even the footer.
                dataSource = arrayListOf()

                it.permanenzaNelFondoPensione?.let {
                    // The years are not formatted; a fixed " anni" suffix is appended to the raw
                    // value.
                    dataSource!!.add(Pair(getString(R.string.spc_permanenza), "$it anni"))
                }

                it.totaleVersato?.let {
                    dataSource!!.add(Pair(getString(R.string.spc_capitale_versato), format.format(it)))
                }

                it.totaleDeduzioni?.let {
                    dataSource!!.add(Pair(getString(R.string.spc_deduzioni), format.format(it)))
                }

                // The net row needs both values: 10000 paid in and 2500 of deductions give 7500,
                // formatted as currency.
                it.totaleVersato?.let { versato ->
                    it.totaleDeduzioni?.let { deduzioni ->
                        dataSource!!.add(Pair(getString(R.string.spc_capitale_effettivo_versato), format.format(versato.minus(deduzioni))))
                    }
                }

                it.montanteFinaleLordo?.let {
                    dataSource!!.add(Pair(getString(R.string.spc_montante_finale), format.format(it)))
                }

                it.renditaAnnuaReale?.let {
                    dataSource!!.add(Pair(getString(R.string.spc_rendita_annua), format.format(it)))
                }
            }

            (list.adapter as? RisultatoSimulatoreAdapter)?.itemClickListener = this
            (list.adapter as? RisultatoSimulatoreAdapter)?.setItems(dataSource)
        }

        return view
    }

    override fun onItemClick(view: View?, position: Int) {
        // The view and position are ignored, and if no section has id "ticket" the tap does
        // nothing.
        val section = SectionManager.model.sections?.firstOrNull { it.id == "ticket" }

        if (section != null) {
            // Passes the ticket section and the complementary pension category to the new ticket
            // screen.
            findNavController().navigate(RisultatoSimulatoreFragmentDirections.actionRisultatoSimulatoreFragmentToNuovoTicketFragment(section, Constants.PREVIDENZA_COMPLEMENTARE_CATEGORY))
        }
    }
}
