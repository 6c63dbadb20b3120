/*
 * Lists Insolvenza records in a RecyclerView, one row each, showing a coloured badge for the type,
 * the service as title and the state in bold. At most one row is expanded at a time to show three
 * amounts as euro currency. setItems replaces the data and redraws every row, while taps go from
 * ItemViewHolder to the registered ItemClickListener, which can call expandItemAtPosition. That
 * method keeps the single expanded index and rebinds only the rows it changes, and
 * onBindViewHolder reads the index to decide whether a row shows its amounts.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.CustomTypefaceSpan
import it.zennenor.myecomap.android.model.Insolvenza

import java.text.NumberFormat
import java.util.Currency

class InsolvenzeAdapter(
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setItems is first called; until then the adapter reports zero rows.
     */
    private var items: List<Insolvenza>? = null

    var itemClickListener: ItemClickListener? = null

    enum class RowType(val value: Int) {
        ITEM(0)
    }

    /**
     * Position of the one expanded row, or -1 when no row is expanded.
     */
    private var expandedItem: Int = -1
    /**
     * Set to the euro with exactly two decimals each time an expanded row is bound, so its default
     * settings are only in place before the first expansion.
     */
    private var format: NumberFormat = NumberFormat.getCurrencyInstance()
    private var currency: Currency = Currency.getInstance("EUR")

    /**
     * Toggles the given row: with row 3 expanded, a tap on 3 sets -1 and rebinds only row 3, while
     * a tap on 5 sets 5 and rebinds rows 3 and 5, so the old row collapses as the new one opens.
     */
    fun expandItemAtPosition(position: Int) {
        val last = expandedItem
        expandedItem = if (last >= 0 && last == position) {
            -1
        } else {
            position
        }
        // The old row must be rebound to draw as collapsed; this is skipped when nothing was
        // expanded.
        if (last >= 0) notifyItemChanged(last)
        if (expandedItem >= 0) notifyItemChanged(expandedItem)
    }

    fun getItem(position: Int) {
        items?.get(position)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int = RowType.ITEM.value

    /**
     * Holders are recycled, so every field is reset before binding; otherwise a row could keep the
     * text, badge or amounts of the item it showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                val item = items?.get(position)
                holder.title.text = ""
                holder.description.text = ""
                holder.amount.text = ""
                holder.type.text = ""
                // Gray stays, with an empty label, when tipo matches none of the three known
                // values.
                holder.typeContainer.background = context.getDrawable(R.drawable.cell_status_gray)
                item?.let { insolvenza ->
                    when (insolvenza.tipo) {
                        "Insolvenza" -> {
                            holder.type.text = context.getText(R.string.insolvenza)
                            holder.typeContainer.background = context.getDrawable(R.drawable.cell_status_blue)
                        }
                        "Escussione" -> {
                            holder.type.text = context.getText(R.string.escussione)
                            holder.typeContainer.background = context.getDrawable(R.drawable.cell_status_yellow)
                        }
                        "Intimazione" -> {
                            holder.type.text = context.getText(R.string.intimazione)
                            holder.typeContainer.background = context.getDrawable(R.drawable.cell_status_red)
                        }
                    }
                    holder.title.text = insolvenza.servizio
                    insolvenza.stato?.let { stato ->
                        val statoString = "Stato: $stato"
                        val spannableStatoString = SpannableStringBuilder(statoString)
                        val typeface = ResourcesCompat.getFont(context, R.font.poppins_bold)

                        // The bold span covers the state value after the prefix: for stato "X" the
                        // text "Stato: X" gets bold from 7 to 8.
                        statoString.indexOf(stato).also { start ->
                            spannableStatoString.setSpan(CustomTypefaceSpan("", typeface), start, start + stato.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }

                        holder.description.text = spannableStatoString
                    } ?: run {
                        holder.description.text = ""
                    }

                    // Only the row equal to expandedItem builds and shows its amounts; every other
                    // row hides them and shows a right-pointing arrow.
                    if (expandedItem == position) {
                        format.apply {
                            currency = this@InsolvenzeAdapter.currency
                            minimumFractionDigits = 2
                            maximumFractionDigits = 2
                        }

                        val importoRichiesto = format.format(insolvenza.importoRichiesto)
                        val importoPagato = format.format(insolvenza.importoPagato)
                        val importoDovuto = format.format(insolvenza.importoDovuto)

                        if (importoRichiesto != null && importoPagato != null && importoDovuto != null) {
                            val amountString = "Importo richiesto: $importoRichiesto\nImporto pagato: $importoPagato\nImporto dovuto: $importoDovuto"
                            val spannableAmountString = SpannableStringBuilder(amountString)
                            val typeface = ResourcesCompat.getFont(context, R.font.poppins_bold)
                            var start: Int

                            // Each later search starts just past the previous amount, so equal
                            // formatted values get their own spans: if paid and due format to the
                            // same text, searching the whole string for the due amount would find
                            // the paid one again and leave the last line plain.
                            start = amountString.indexOf(importoRichiesto)
                            spannableAmountString.setSpan(CustomTypefaceSpan("", typeface), start, start + importoRichiesto.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                            start = amountString.indexOf(importoPagato, start + importoRichiesto.length)
                            spannableAmountString.setSpan(CustomTypefaceSpan("", typeface), start, start + importoPagato.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                            start = amountString.indexOf(importoDovuto, start + importoPagato.length)
                            spannableAmountString.setSpan(CustomTypefaceSpan("", typeface), start, start + importoDovuto.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                            holder.amount.text = spannableAmountString
                        }
                        holder.amount.visibility = View.VISIBLE
                        holder.arrow.setImageDrawable(context.resources.getDrawable(R.drawable.icon_section_arrow_down, null))
                    } else {
                        holder.amount.text = ""
                        holder.amount.visibility = View.GONE
                        holder.arrow.setImageDrawable(context.resources.getDrawable(R.drawable.icon_section_arrow_right, null))
                    }
                }

            }
        }
    }

    /**
     * One layout serves every row, since getItemViewType returns the same value for each position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.cell_insolvenza_item, parent, false)
        return ItemViewHolder(view)
    }

    fun setClickListener(listener: ItemClickListener) {
        this.itemClickListener = listener
    }

    /**
     * Replaces the whole list and redraws every row; expandedItem is left as it is, so the same
     * position stays expanded for the new data.
     */
    fun setItems(items: List<Insolvenza>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Receives the clicked row view and its position in the adapter.
     */
    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        var typeContainer: ConstraintLayout = itemView.findViewById(R.id.type_container)
        var type: TextView = itemView.findViewById(R.id.type)
        var title: TextView = itemView.findViewById(R.id.title)
        var description: TextView = itemView.findViewById(R.id.description)
        var amount: TextView = itemView.findViewById(R.id.amount)
        var arrow: ImageView = itemView.findViewById(R.id.arrow)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // Passes the holder's current adapter position to the listener, if one is set.
            itemClickListener?.onItemClick(view, adapterPosition)
        }
    }
}
