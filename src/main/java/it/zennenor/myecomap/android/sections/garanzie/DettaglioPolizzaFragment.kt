/*
 * Displays one insurance policy as a vertical list of label/value rows. onCreate reads the
 * navigation arguments and keeps whichever of the three policy objects was supplied. onCreateView
 * checks that object's runtime type and turns each non-null field into a localized label paired
 * with a formatted string. It then hands the finished list to a DettaglioPolizzaAdapter. Amounts
 * go through a shared currency formatter, and dates go through a shared parser before being
 * reprinted in long date style, so onCreate must run first to store the object the rows are built
 * from.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.GaranziaNovennale
import it.zennenor.myecomap.android.model.GaranziaTemporaneaCasoMorte
import it.zennenor.myecomap.android.model.GaranziaUnaTantum
import it.zennenor.myecomap.android.sections.SectionItemFragment
import it.norrezo.android.appengine.library.common.fixTimeZone

import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.Locale

/**
 * Shows the details of a single policy (Novennale, TCM or UnaTantum).
 */
class DettaglioPolizzaFragment : SectionItemFragment() {

    /** Data source used to populate the list */
    private var dataSource: Any? = null

    /** The data to be showed in the list as [String, String] pairs (field label, field value) */
    private var rows: MutableList<Pair<String, String>>? = null

    /**
     * The navArgs delegate resolves this lazily from the fragment's arguments, so it is first read
     * in onCreate.
     */
    val args: DettaglioPolizzaFragmentArgs by navArgs()

    /**
     * onCreateView sets this to euros with exactly two fraction digits, so an importo of 1234.5 is
     * printed with two decimals, grouped and given a symbol according to the device locale.
     */
    private var format = NumberFormat.getCurrencyInstance()
    private var currency = Currency.getInstance("EUR")

    /**
     * All three branches share this parser, which uses the default locale and has no
     * fractional-seconds field, so a timestamp carrying milliseconds makes parse throw.
     */
    private val dateParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // section and sectionItem belong to SectionItemFragment and are filled here before any
        // view is built.
        section = args.section
        sectionItem = args.sectionItem
        // The checks run in sequence with no else, so if several arguments are non-null the last
        // one wins: unaTantum over temporaneaCasoMorte over novennale. If all are null, dataSource
        // stays null and no rows are built.
        if (args.novennale != null)
            this.dataSource = args.novennale
        if (args.temporaneaCasoMorte != null)
            this.dataSource = args.temporaneaCasoMorte
        if (args.unaTantum != null)
            this.dataSource = args.unaTantum
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Replaces the locale's default currency with euros and pins the fraction digits to two,
        // and this runs again on every view creation.
        format.currency = currency
        format.minimumFractionDigits = 2
        format.maximumFractionDigits = 2

        swipeContainer.isEnabled = false

        view?.findViewById<TextView>(R.id.section_item_title)?.text =
            getString(R.string.polizza_details_title)

        // Rows are added in the order of the checks below, which is the order they appear on
        // screen. A null field is skipped, so the row count varies per policy. If dataSource
        // matches none of the three types, rows stays an empty list.
        if (dataSource != null) {
            rows = ArrayList()

            // The local val lets the is-checks smart-cast, which the mutable property itself would
            // not allow.
            val ds = dataSource
            if (ds is GaranziaNovennale) {
                // Novennale
                if (ds.ragioneSociale != null)
                    rows!!.add(Pair(getString(R.string.polizza_intestatario), ds.ragioneSociale!!))
                if (ds.polizza != null)
                    rows!!.add(Pair(getString(R.string.polizza_numero), ds.polizza!!.toString()))
                if (ds.importo != null)
                    rows!!.add(Pair(getString(R.string.polizza_importo), format.format(ds.importo)))
                if (ds.dataEmissione != null) {
                    var dataEmissione: Date? = null
                    // The string is first passed through fixTimeZone and parsed without
                    // milliseconds. Any exception switches to a second pattern with a .SSS field,
                    // for example seconds written as 05.123.
                    try {
                        dataEmissione = dateParser.parse(ds.dataEmissione!!.fixTimeZone())
                    } catch (e: Exception) {
                        // Fall back to the format with milliseconds
                        val millisDateParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault())
                        dataEmissione = millisDateParser.parse(ds.dataEmissione!!.fixTimeZone())
                    }
                    // The long date style of the default locale drops the time of day whichever
                    // pattern succeeded.
                    if (dataEmissione != null) {
                        val ddf = DateFormat.getDateInstance(DateFormat.LONG)
                        rows!!.add(Pair(getString(R.string.polizza_data_emissione), ddf.format(dataEmissione)))
                    }
                }
            } else if (ds is GaranziaTemporaneaCasoMorte) {
                // TCM
                if (ds.titolare != null)
                    rows!!.add(Pair(getString(R.string.polizza_intestatario), ds.titolare!!))
                if (ds.codiceFiscale != null)
                    rows!!.add(Pair(getString(R.string.polizza_codice_fiscale), ds.codiceFiscale!!))
                if (ds.categoria != null)
                    rows!!.add(Pair(getString(R.string.polizza_categoria), ds.categoria!!))
                if (ds.tipo != null)
                    rows!!.add(Pair(getString(R.string.polizza_tipo), ds.tipo!!))
                if (ds.id != null)
                    rows!!.add(Pair(getString(R.string.polizza_numero), ds.id!!.toString()))
                if (ds.premio != null)
                    rows!!.add(Pair(getString(R.string.polizza_importo), format.format(ds.premio)))
                if (ds.data != null) {
                    // Unlike the Novennale branch, this string is parsed as-is with the single
                    // pattern and no retry.
                    val dataStart = dateParser.parse(ds.data!!)
                    if (dataStart != null) {
                        val ddf = DateFormat.getDateInstance(DateFormat.LONG)
                        rows!!.add(Pair(getString(R.string.polizza_data_inizio), ddf.format(dataStart)))
                    }
                }
                if (ds.scadenza != null) {
                    val dataEnd = dateParser.parse(ds.scadenza!!)
                    if (dataEnd != null) {
                        val ddf = DateFormat.getDateInstance(DateFormat.LONG)
                        rows!!.add(Pair(getString(R.string.polizza_data_fine), ddf.format(dataEnd)))
                    }
                }

            } else if (ds is GaranziaUnaTantum) {
                // UnaTantum
                if (ds.ragioneSociale != null)
                    rows!!.add(Pair(getString(R.string.polizza_intestatario), ds.ragioneSociale!!))
                if (ds.polizza != null)
                    rows!!.add(Pair(getString(R.string.polizza_numero), ds.polizza!!.toString()))
                if (ds.importo != null)
                    rows!!.add(Pair(getString(R.string.polizza_importo), format.format(ds.importo)))
                // dataEffetto is listed under the same emission-date label that the Novennale
                // branch uses.
                if (ds.dataEffetto != null) {
                    val dataStart = dateParser.parse(ds.dataEffetto!!)
                    if (dataStart != null) {
                        val ddf = DateFormat.getDateInstance(DateFormat.LONG)
                        rows!!.add(Pair(getString(R.string.polizza_data_emissione), ddf.format(dataStart)))
                    }
                }
                if (ds.fineContratto != null) {
                    val dataEnd = dateParser.parse(ds.fineContratto!!)
                    if (dataEnd != null) {
                        val ddf = DateFormat.getDateInstance(DateFormat.LONG)
                        rows!!.add(Pair(getString(R.string.polizza_data_fine), ddf.format(dataEnd)))
                    }
                }
                // compagnia is added last, after both date rows.
                if (ds.compagnia != null)
                    rows!!.add(Pair(getString(R.string.polizza_compagnia), ds.compagnia!!))
            }
        }

        // The adapter and layout manager are attached to the inherited list only when the
        // superclass returned a view.
        if (view != null) {
            // Init adapter
            list.adapter = DettaglioPolizzaAdapter(requireContext())

            // Init list
            list.layoutManager = object : LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {}

            // rows is null only when no policy argument was supplied, and in that case the adapter
            // gets no items.
            if (rows != null)
                (list.adapter as DettaglioPolizzaAdapter).setItems(rows!!)

        }
        return view
    }

}
