/*
 * Shows a list of Rivendita entries, one row each, and marks with a visible dot the row whose
 * idRivendita equals the current id. The host passes in the list and the current id through
 * setItems and moves the mark with changeCurrentRivendita. Row taps reach the ItemClickListener
 * registered with setClickListener, along with the row's position.
 */
package it.zennenor.myecomap.android.sections.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Rivendita

class CambioRivenditaAdapter internal constructor(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class RowType(val value: Int) {
        ITEM(0),
    }

    private val context = context
    /**
     * Null until setItems runs; while it is null the adapter reports zero rows.
     */
    private var items : List<Rivendita>?  = null
    /**
     * idRivendita of the entry to mark with the dot; null marks no row.
     */
    private var current : Int?  = null

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.cell_cambiorivendita_item, parent, false)
        return ItemViewHolder(view)

    }

    override fun getItemCount(): Int {
        return items?.count() ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return RowType.ITEM.value
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is ItemViewHolder) {
            // The !! holds because getItemCount returns 0 while items is null, so no row is bound
            // then.
            val rivendita: Rivendita = items!![position]

            val text = context.resources.getString(R.string.rivendita_selection, rivendita.numeroRivendita, rivendita.comune)
            holder.title.text = text

            // A null current matches nothing, so every dot is GONE. With current 7, only rows
            // whose idRivendita is 7 show the dot.
            if (current != null && rivendita.idRivendita == current) {
                holder.dot.visibility = View.VISIBLE
            } else {
                holder.dot.visibility = View.GONE
            }

        }
    }

    fun changeCurrentRivendita(current : Int?) {
        this.current = current

        // Redraws every row, because the old and the new marked rows must both update their dot.
        notifyDataSetChanged()
    }


    // stores and recycles views as they are scrolled off screen
    inner class ItemViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var title: TextView
        var dot: View

        init {
            title = itemView.findViewById(R.id.title)
            dot = itemView.findViewById(R.id.dot)
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // Sends the bound adapter position, which the host uses as an index into its own copy
            // of the same list.
            if (itemClickListener != null) itemClickListener!!.onItemClick(view, adapterPosition)
        }
    }


    // allows clicks events to be caught
    fun setClickListener(listener: ItemClickListener) {
        this.itemClickListener = listener
    }

    // the host fragment implements this method to respond to click events
    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    var itemClickListener: ItemClickListener? = null


    /**
     * Replaces the list and the current id together, then redraws all rows; null items empties the
     * list.
     */
    fun setItems(items: List<Rivendita>?, current: Int?) {
        this.items = items
        this.current = current

        notifyDataSetChanged()
    }


}
