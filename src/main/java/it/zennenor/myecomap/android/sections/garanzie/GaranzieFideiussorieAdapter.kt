/*
 * Shows a list of Servizio guarantees in a RecyclerView as one summary row followed by one row per
 * item. Position 0 is always the summary, so item rows read items[position - 1], and the row count
 * is the item count plus one, or zero when the list is null or empty. setItems swaps the list and
 * redraws every row. Each bind first sets up the shared currency formatter, then fills the summary
 * with the total of active type-1 amounts, or fills an item row with its status badge, title and
 * amount.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.CustomTypefaceSpan
import it.zennenor.myecomap.android.model.Servizio
import java.text.NumberFormat
import java.util.Currency

class GaranzieFideiussorieAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<Servizio>? = null
    /**
     * The formatter uses the default locale; its currency and decimal places are set again on
     * every bind.
     */
    private var format = NumberFormat.getCurrencyInstance()
    private var currency = Currency.getInstance("EUR")

    fun getItem(position: Int) {
        if(items != null) { items!![position - 1] }
    }

    override fun getItemCount(): Int {
        // For example, 3 items give 4 rows, while an empty or null list gives 0 rows, so no
        // summary row is shown either.
        return if(items != null && !items.isNullOrEmpty()) items!!.size + 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            RowType.SUMMARY.value
        } else {
            RowType.ITEM.value
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Forces euro with exactly two decimals, so 1234.5 is shown as 1234.50 euro in the default
        // locale's style.
        format.currency = currency

        format.minimumFractionDigits = 2
        format.maximumFractionDigits = 2

        if (holder is SummaryViewHolder) {
            //prendiamo la somma di tutti gli importi attivi di tipo 1
            var totalAmount = 0.0
            // Items with importo 100 (tipo 1, attivo 1), 50 (tipo 2, attivo 1) and 80 (tipo 1,
            // attivo 0) give a total of 100.0; a null importo is skipped.
            items?.forEach { garanzia ->
                if (garanzia.importo != null && garanzia.tipo == 1 && garanzia.attivo == 1) {
                    totalAmount += garanzia.importo!!
                }
            }

            val importo = format.format(totalAmount)
            val stringa = context.getString(R.string.sottoscritte_per_un_totale_id, importo)
            val spannableString = SpannableStringBuilder(stringa)
            val typeface = ResourcesCompat.getFont(context, R.font.poppins_bold)
            val boldSpan = CustomTypefaceSpan("", typeface)
            // The span range is the first place where the formatted total appears in the localized
            // string, and both the bold font and the fixed colour cover exactly that text.
            val spanStartOff = stringa.indexOf(importo)
            spannableString.setSpan(boldSpan, spanStartOff, spanStartOff + importo.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val colorSpan = ForegroundColorSpan(Color.parseColor("#2C3E50"))
            spannableString.setSpan(colorSpan, spanStartOff, spanStartOff + importo.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            holder.text.text = spannableString
        } else {
            if (holder is ItemViewHolder) {
                var garanzia: Servizio? = null
                if (items != null) {
                    // The offset of one accounts for the summary row at position 0.
                    garanzia = items!![position - 1]
                }
                if (garanzia != null) {
                    // attivo codes: 0 gives a red badge reading not active, 1 a green badge
                    // reading active, 6 a yellow badge reading suspended, and any other value a
                    // gray badge with no text. Only 1 shows the amount.
                    when (garanzia.attivo) {
                        0 -> {
                            holder.status.text = context.getText(R.string.not_active_f)
                            holder.statusContainer.background = context.getDrawable(R.drawable.cell_status_red)
                            holder.amount.visibility = View.GONE
                        }
                        1 -> {
                            holder.status.text = context.getText(R.string.active_f)
                            holder.statusContainer.background = context.getDrawable(R.drawable.cell_status_green)
                            holder.amount.visibility = View.VISIBLE
                        }
                        6 -> {
                            holder.status.text = context.getText(R.string.suspended_f)
                            holder.statusContainer.background = context.getDrawable(R.drawable.cell_status_yellow)
                            holder.amount.visibility = View.GONE
                        }
                        else -> {
                            holder.status.text = ""
                            holder.statusContainer.background = context.getDrawable(R.drawable.cell_status_gray)
                            holder.amount.visibility = View.GONE
                        }
                    }

                    holder.title.text = garanzia.titolo
                    // This is set even when the amount view is hidden, so a recycled row carries
                    // this item's value; a null importo shows nothing.
                    holder.amount.text = garanzia.importo?.let { format.format(it) } ?: ""
                }
            }
        }


    }


    /**
     * The view type from getItemViewType picks the layout, and any type other than SUMMARY is
     * inflated as an item row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        return if (viewType == RowType.SUMMARY.value) {
            val view = layoutInflater.inflate(R.layout.cell_garanziefideiussorie_summary, parent, false)
            SummaryViewHolder(view)
        } else {
            val view = layoutInflater.inflate(R.layout.cell_garanziefideiussorie_item, parent, false)
            ItemViewHolder(view)
        }
    }

    /**
     * A full data-set change rebinds every row, so the summary total is recomputed from the new
     * list.
     */
    fun setItems(items: List<Servizio>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * value is what getItemViewType returns and what onCreateViewHolder compares against.
     */
    enum class RowType(val value: Int) {
        SUMMARY(0),
        ITEM(1)
    }

    /**
     * The child views are looked up once, when the holder is created, and are reused each time the
     * row is rebound.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var amount: TextView = itemView.findViewById(R.id.amount)
        var statusContainer: ConstraintLayout = itemView.findViewById(R.id.status_container)
        var status: TextView  = itemView.findViewById(R.id.status)
    }

    inner class SummaryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var text: TextView = itemView.findViewById(R.id.text)
    }
}
