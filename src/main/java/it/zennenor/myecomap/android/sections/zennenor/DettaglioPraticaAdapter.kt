/*
 * Shows a list of SpannableStringBuilder lines as RecyclerView rows, framed by a notice row, a
 * header row and a footer row. setItems replaces the list and redraws everything. getItemCount,
 * getItemViewType and onBindViewHolder then map each adapter position to a row type and, for item
 * rows, to items[position - 2]. Taps on item rows go to the ItemClickListener set through
 * setClickListener.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.zennenor.myecomap.android.R

class DettaglioPraticaAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<SpannableStringBuilder>? = null
    fun getItem(id: Int) {
        items?.get(id)
    }
    var itemClickListener: ItemClickListener? = null

    /**
     * Three rows are added for the notice, header and footer, so 4 items give 7 rows. A null or
     * empty list yields 0 rows, so the fixed rows are hidden too.
     */
    override fun getItemCount(): Int {
        items?.let {
            return if (it.isNotEmpty()) {
                it.size + 3
            }
            else {
                0
            }
        }
        return 0
    }

    /**
     * Called only for positions below getItemCount, which is 0 while items is null. With 4 items,
     * position 0 is the notice, 1 the header, 2 to 5 the items and 6 (size + 2) the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> {
                RowType.NOTICE.value
            }
            position == 1 -> {
                RowType.HEADER.value
            }
            position == items!!.size + 2 -> {
                RowType.FOOTER.value
            }
            else -> {
                RowType.ITEM.value
            }
        }
    }

    // called whenever an existing ViewHolder needs to be updated to represent the visible item
    // at the given position
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Only item rows are bound, so the notice and header keep the text from their layouts. The
        // text is cleared first so that a recycled holder never shows an earlier row's text when
        // the item is null.
        if (holder is ItemViewHolder) {

            // Subtracting 2 skips the notice and header rows, so position 2 maps to items[0].
            val item = items?.get(position-2)

            holder.text.text = ""

            item?.let {
                holder.text.text = it
            }
        }
    }

    // creates and initializes the ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)

        return when (viewType) {
            RowType.NOTICE.value -> {
                val view = inflater.inflate(R.layout.cell_dettagliopratica_notice, parent, false)
                NoticeViewHolder(view)
            }
            RowType.HEADER.value -> {
                val view = inflater.inflate(R.layout.cell_dettagliopratica_header, parent, false)
                HeaderViewHolder(view)
            }
            RowType.FOOTER.value -> {
                val view = inflater.inflate(R.layout.cell_dettagliopratica_footer, parent, false)
                FooterViewHolder(view)
            }
            else -> {
                val view =
                    inflater.inflate(R.layout.cell_dettagliopratica_item, parent, false)
                ItemViewHolder(view)
            }
        }
    }

    // what items should look like
    public inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        // Stores views for later.
        var text: TextView = itemView.findViewById(R.id.text)

        /**
         * adapterPosition counts the two leading rows, so the listener receives the adapter
         * position, and the index in items is that position minus 2.
         */
        override fun onClick(view: View) {
            itemClickListener?.let {
                it.onItemClick(view, adapterPosition)
            }
        }

        /**
         * Each item row registers itself as its own click listener.
         */
        init {
            itemView.setOnClickListener(this)
        }
    }

    public inner class NoticeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Stores views for later.
        var text: TextView = itemView.findViewById(R.id.text)
    }

    public inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Stores views for later.
        var text: TextView = itemView.findViewById(R.id.text)
    }

    public inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setClickListener(listener: ItemClickListener) {
        this.itemClickListener = listener
    }

    /**
     * The list is kept by reference, and notifyDataSetChanged rebinds every visible row.
     */
    fun setItems(items: List<SpannableStringBuilder>) {
        this.items = items
        notifyDataSetChanged()
    }

    // responds to click events on item rows
    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * value is what getItemViewType returns and what onCreateViewHolder switches on to pick the
     * layout and holder.
     */
    enum class RowType(val value: Int) {
        NOTICE(0),
        HEADER(1),
        ITEM(2),
        FOOTER(3),
    }
}
