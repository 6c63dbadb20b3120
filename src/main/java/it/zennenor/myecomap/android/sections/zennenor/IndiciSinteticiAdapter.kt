/*
 * Fills a RecyclerView from a list of IndiceSintetico entries, with a description row on top and a
 * button row at the bottom. getItemViewType maps each position to a row type, and
 * onCreateViewHolder inflates the matching layout and holder. Item rows show quadro and valore as
 * a two-decimal euro amount. The description row renders the first entry's testo as HTML.
 * Description and button clicks go to itemClickListener; item rows have no click handler.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.IndiceSintetico

import java.text.NumberFormat
import java.util.Currency

class IndiciSinteticiAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    enum class RowType(val value: Int) { DESCRIPTION(0), ITEM(1), BUTTON(2) }

    private var items: List<IndiceSintetico>? = null
    var itemClickListener: ItemClickListener? = null
    /**
     * Uses the device locale; its currency and fraction digits are set in onBindViewHolder.
     */
    private var format: NumberFormat = NumberFormat.getCurrencyInstance()
    private var currency: Currency = Currency.getInstance("EUR")

    fun getItem(position: Int) {
        items?.get(position - 1)
    }

    /**
     * With 3 items, position 0 is the description, positions 1 to 3 are items and position 4 is
     * the button. items!! is only reached when getItemCount is non-zero, so a list is set.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> RowType.DESCRIPTION.value
            items!!.size + 1 -> RowType.BUTTON.value
            else -> RowType.ITEM.value
        }
    }

    // One extra row for the description on top and one for the button at the bottom
    override fun getItemCount(): Int {
        return if (items != null && items!!.isNotEmpty()) items!!.size + 2 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DescriptionViewHolder) {
            // API 24 and later take the compact-mode flag; older versions use the one-argument
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Tabs are stripped before parsing; a null testo shows empty text.
                holder.text.text = Html.fromHtml(items!![0].testo?.replace("\t", "") ?: "", Html.FROM_HTML_MODE_COMPACT)
            } else {
                holder.text.text = Html.fromHtml(items!![0].testo?.replace("\t", "") ?: "")
            }
        } else if (holder is ItemViewHolder) {
            // The formatter is shared, so it is set on every bind: 12.5 shows as 12.50 with the
            // euro symbol.
            format.currency = currency
            format.minimumFractionDigits = 2
            format.maximumFractionDigits = 2

            // Item rows start at position 1, so position 1 shows items[0].
            val item = if (items == null) null else items!![position - 1]

            item?.let {
                holder.quadro.text = it.quadro
                holder.valore.text = format.format(it.valore)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val holder: RecyclerView.ViewHolder = when {
            viewType == RowType.DESCRIPTION.value -> {
                val view = inflater.inflate(R.layout.cell_description, parent, false)
                DescriptionViewHolder(view)
            }
            viewType == RowType.BUTTON.value -> {
                val view = inflater.inflate(R.layout.cell_indicisintetici_button, parent, false)
                ButtonViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.cell_indicisintetici_item, parent, false)
                ItemViewHolder(view)
            }
        }
        return holder
    }

    fun setClickListener(listener: ItemClickListener) {
        this.itemClickListener = listener
    }

    /**
     * A null or empty list hides every row, including the description and button rows.
     */
    fun setItems(items: List<IndiceSintetico>?) {
        this.items = items
        notifyDataSetChanged()
    }

    inner class DescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var text: TextView = itemView.findViewById(R.id.text)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // Reports the row position, so the description gives 0 and the button gives size + 1,
            // not a list index.
            if (itemClickListener != null) itemClickListener!!.onItemClick(view, adapterPosition)
        }
    }

    inner class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            if (itemClickListener != null) itemClickListener!!.onItemClick(view, adapterPosition)
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var quadro: TextView = itemView.findViewById(R.id.quadro)
        var valore: TextView = itemView.findViewById(R.id.valore)
    }
}
