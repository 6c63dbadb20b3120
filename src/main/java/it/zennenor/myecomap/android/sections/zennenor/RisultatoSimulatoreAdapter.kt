/*
 * Shows a list of label/value pairs as two-line rows, followed by one extra info row at the end.
 * The info row shows two fixed strings and is the only row that reports clicks to the listener.
 * getItemCount adds one row for that footer, getItemViewType marks the last position as INFO, and
 * onCreateViewHolder inflates a different layout for each type. setItems replaces the list and
 * redraws every row; with null items nothing is shown, not even the footer.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.zennenor.myecomap.android.R

class RisultatoSimulatoreAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null means there is no data yet, so getItemCount returns 0 and the footer is hidden too.
     */
    private var items: List<Pair<String, String>>? = null
    var itemClickListener: ItemClickListener? = null

    enum class RowType(val value: Int) {
        ITEM(0),
        INFO(1)
    }

    // total number of rows
    override fun getItemCount(): Int {
        // One extra row holds the info footer: 6 items give 7 rows, with position 6 as INFO, and
        // an empty list still gives 1 row.
        return items?.let { it.size + 1 } ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        items?.let {
            // The position equal to the list size is the row after the last item, which is the
            // footer.
            if (position == (it.size)) {
                return RowType.INFO.value
            }
        }

        return RowType.ITEM.value
    }

    // inflates the cell layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)

        return if (viewType == RowType.INFO.value) {
            val view = inflater.inflate(R.layout.cell_notifica_item, parent, false)
            InfoViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.cell_twolines_item, parent, false)
            ItemViewHolder(view)
        }
    }

    // binds the data to the TextView in each cell
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            // This position is always below the list size, because the position equal to the size
            // is typed INFO and gets an InfoViewHolder.
            val item = items?.get(position)

            // Holders are recycled, so the old texts are cleared first in case item is null.
            holder.firstLine.text = ""
            holder.secondLine.text = ""

            if (item != null) {
                holder.firstLine.text = item.first
                holder.secondLine.text = item.second
            }
        } else if (holder is InfoViewHolder) {
            // The footer ignores the data and always shows the same two resource strings.
            holder.firstLine.text = context.getString(R.string.spc_contact_us_1)
            holder.secondLine.text = context.getString(R.string.spc_contact_us_2)
        }
    }

    // stores and recycles views as they are scrolled off screen
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var firstLine: TextView = itemView.findViewById(R.id.first_line)
        var secondLine: TextView = itemView.findViewById(R.id.second_line)
    }

    // stores and recycles views as they are scrolled off screen
    inner class InfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var firstLine: TextView = itemView.findViewById(R.id.title)
        var secondLine: TextView = itemView.findViewById(R.id.date)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // Reports the footer's adapter position, which equals the items size while it is
            // bound.
            itemClickListener?.onItemClick(view, this@InfoViewHolder.adapterPosition)
        }
    }


    /**
     * allows clicks events to be caught
     *
     * @param listener
     */
    fun setClickListener(listener: ItemClickListener) {
        this.itemClickListener = listener
    }

    // the host will implement this method to respond to click events
    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    fun setItems(items: List<Pair<String, String>>?) {
        this.items = items
        // Rebinds every row, including the footer, after the list reference is swapped.
        this.notifyDataSetChanged()
    }
}
