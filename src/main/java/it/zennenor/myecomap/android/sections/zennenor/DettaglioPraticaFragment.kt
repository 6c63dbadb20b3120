/*
 * Builds a detail screen for one Pratica passed in through navigation arguments. onCreate copies
 * the section, the section item and the Pratica out of the arguments. onCreateView then turns each
 * non-null Pratica field into a styled SpannableStringBuilder row, in a fixed order, and hands the
 * rows to a DettaglioPraticaAdapter on the inherited list. The position of the tracking row is
 * stored so that onItemClick, which the adapter calls back through this fragment as its
 * ItemClickListener, can open a tracking URL in the browser. onCreate must run before
 * onCreateView, because dataSource is set only there.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.toColorInt
import androidx.core.net.toUri
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.CustomTypefaceSpan
import it.zennenor.myecomap.android.model.Pratica
import it.zennenor.myecomap.android.sections.SectionItemFragment
import it.norrezo.android.appengine.library.common.fixTimeZone

import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Locale

class DettaglioPraticaFragment : SectionItemFragment(), DettaglioPraticaAdapter.ItemClickListener {

    /**
     * Read lazily from the fragment arguments by the navArgs delegate, so it is first built in
     * onCreate, where a missing or null required argument makes
     * DettaglioPraticaFragmentArgs.fromBundle throw.
     */
    val args: DettaglioPraticaFragmentArgs by navArgs()
    /**
     * Stays null when no Pratica was passed; in that case the adapter is created but gets neither
     * items nor a click listener.
     */
    private var rows: MutableList<SpannableStringBuilder>? = null
    private var dataSource: Pratica? = null
    /**
     * Index within rows of the tracking row, or -1 when the Pratica has no tracking value;
     * onItemClick ignores every click while it is -1.
     */
    private var trackingIndexRow = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        section = args.section
        sectionItem = args.sectionItem
        dataSource = args.pratica
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        // The content is built once from the arguments and nothing here reloads it, so the
        // inherited swipe container is turned off.
        swipeContainer.setEnabled(false)
        var titolo = rootView?.findViewById<TextView>(R.id.section_item_title)
        titolo?.text = getString(R.string.pratica_details_title)

        // A row is added only for a non-null field, so the order of these blocks (data, tipo,
        // richiesto, ammesso, stato, assegno, tracking) is the order on screen and decides the
        // value of trackingIndexRow.
        if (dataSource != null) {
            if (dataSource?.id != null) {
                titolo?.text = "${getString(R.string.pratica)} ${dataSource?.id}"
            }

            rows = ArrayList<SpannableStringBuilder>()

            if (dataSource?.data != null) {
                // The first attempt uses a pattern without fractional seconds. If parse throws,
                // the catch block builds the same row with a pattern that expects milliseconds
                // (.SSS). Either way the date is shown in DateFormat.LONG style for the default
                // locale.
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
                try {
                    val date = simpleDateFormat.parse(dataSource?.data!!.fixTimeZone())
                    if (date != null) {
                        val formattedDate = DateFormat.getDateInstance(DateFormat.LONG).format(date)
                        val string = "${getString(R.string.data_pratica)}: $formattedDate"
                        val span = SpannableStringBuilder(string)
                        val start = string.indexOf(formattedDate)
                        val poppinsFont = ResourcesCompat.getFont(requireContext(), R.font.poppins_bold)
                        // Each span starts at the first occurrence of the value in the row text
                        // and covers exactly its length, so the label before the colon keeps the
                        // default style.
                        span.setSpan(CustomTypefaceSpan("", poppinsFont), start, start + formattedDate.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        val spanColor = "#000000".toColorInt()
                        span.setSpan(ForegroundColorSpan(spanColor), start, start + formattedDate.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        rows!!.add(span)
                    }
                } catch (e: Exception) {
                    // Retry with the format that includes milliseconds
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault())
                    val date = simpleDateFormat.parse(dataSource?.data!!.fixTimeZone())
                    if (date != null) {
                        val formattedDate = DateFormat.getDateInstance(DateFormat.LONG).format(date)
                        val string = "${getString(R.string.data_pratica)}: $formattedDate"
                        val span = SpannableStringBuilder(string)
                        val start = string.indexOf(formattedDate)
                        val poppinsFont = ResourcesCompat.getFont(requireContext(), R.font.poppins_bold)
                        span.setSpan(CustomTypefaceSpan("", poppinsFont), start, start + formattedDate.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        val spanColor = "#000000".toColorInt()
                        span.setSpan(ForegroundColorSpan(spanColor), start, start + formattedDate.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        rows!!.add(span)
                    }
                }
            }

            if (dataSource?.tipo != null) {
                val string = "${getString(R.string.tipo_pratica)}: ${dataSource?.tipo!!}"
                val span = SpannableStringBuilder(string)
                val start = string.indexOf(dataSource?.tipo!!)
                val spanColor = "#000000".toColorInt()
                span.setSpan(ForegroundColorSpan(spanColor), start, start + dataSource?.tipo!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                rows!!.add(span)
            }

            // One formatter serves both amounts: always euro with exactly two decimals, with
            // symbol placement and separators taken from the default locale; for example, 12.5
            // formats as 12,50 € under an Italian locale.
            val formatter = NumberFormat.getCurrencyInstance().apply {
                currency = Currency.getInstance("EUR")
                minimumFractionDigits = 2
                maximumFractionDigits = 2
            }

            if (dataSource?.richiesto != null) {
                val formattedAmount = formatter.format(dataSource?.richiesto!!)
                val string = "${getString(R.string.richiesta)}: $formattedAmount"
                val span = SpannableStringBuilder(string)
                val start = string.indexOf(formattedAmount)
                val spanColor = "#000000".toColorInt()
                span.setSpan(ForegroundColorSpan(spanColor), start, start + formattedAmount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                rows!!.add(span)
            }

            if (dataSource?.ammesso != null) {
                val formattedAmount = formatter.format(dataSource?.ammesso!!)
                val string = "${getString(R.string.liquidato)}: $formattedAmount"
                val span = SpannableStringBuilder(string)
                val start = string.indexOf(formattedAmount)
                val spanColor = "#000000".toColorInt()
                span.setSpan(ForegroundColorSpan(spanColor), start, start + formattedAmount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                rows!!.add(span)
            }

            if (dataSource?.statoEsteso != null) {
                // The row shows statoEsteso, but its colour comes from stato: three known stato
                // values map to fixed colours and any other value falls back to light grey. The
                // row is skipped when stato is null, even if statoEsteso is set.
                var spanColor: Int = Color.LTGRAY
                if (dataSource?.stato != null) {
                    spanColor = when (dataSource?.stato) {
                        "Da liquidare" -> "#EB5757".toColorInt()
                        "In liquidazione" -> "#F2C94C".toColorInt()
                        "Liquidata" -> "#219653".toColorInt()
                        else -> Color.LTGRAY
                    }
                    val string = "${getString(R.string.stato)}: ${dataSource?.statoEsteso!!}"
                    val span = SpannableStringBuilder(string)
                    val start = string.indexOf(dataSource?.statoEsteso!!)
                    span.setSpan(ForegroundColorSpan(spanColor), start, start + dataSource?.statoEsteso!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    rows!!.add(span)
                }
            }

            if (dataSource?.assegno != null) {
                // Passed through toInt(), so the row shows an integer rather than the raw value.
                val numeroAssegno = "${dataSource?.assegno!!.toInt()}"
                val string = "${getString(R.string.numero_assegno)}: $numeroAssegno"
                val span = SpannableStringBuilder(string)
                val start = string.indexOf(numeroAssegno)
                val spanColor = "#000000".toColorInt()
                span.setSpan(ForegroundColorSpan(spanColor), start, start + numeroAssegno.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                rows!!.add(span)
            }

            if (dataSource?.tracking != null) {
                val linkText = getString(R.string.click_here)
                val string = "${getString(R.string.tracking)}: $linkText"
                val span = SpannableStringBuilder(string)
                val start = string.indexOf(linkText)
                val poppinsFont = ResourcesCompat.getFont(requireContext(), R.font.poppins_bold)
                span.setSpan(CustomTypefaceSpan("", poppinsFont), start, start + linkText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val spanColor = "#2F80ED".toColorInt()
                span.setSpan(ForegroundColorSpan(spanColor), start, start + linkText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Recorded before add, so it equals the index the row receives; the tracking row
                // is always the last one added.
                trackingIndexRow = rows!!.size
                rows!!.add(span)
            }
        }

        if (rootView != null) {

            list.adapter = DettaglioPraticaAdapter(
                requireContext()
            )

            // Vertical and not reversed, so rows appear top to bottom in the order they were
            // added.
            list.layoutManager = object : LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {}

            if (rows != null) {
                (list.adapter as DettaglioPraticaAdapter).setItems(
                    rows!!
                )
                (list.adapter as DettaglioPraticaAdapter).setClickListener(this)
            }
        }

        return rootView
    }

    override fun onItemClick(view: View, position: Int) {
        // A click counts only when the adapter position is exactly two more than trackingIndexRow;
        // for example, with four rows before tracking, trackingIndexRow is 4 and only position 6
        // opens the browser.
        if (trackingIndexRow >= 0 && trackingIndexRow == position - 2) {
            // Open the tracking page in the browser
            val url = dataSource?.tracking!!
            // The tracking value is inserted into the R.string.tracking_url format string to build
            // the full address. The !! above holds because trackingIndexRow is set only when
            // tracking is non-null.
            val trackingUrl = getString(R.string.tracking_url, url)

            val browserIntent = Intent(Intent.ACTION_VIEW, trackingUrl.toUri())
            startActivity(browserIntent)
        }
    }
}
