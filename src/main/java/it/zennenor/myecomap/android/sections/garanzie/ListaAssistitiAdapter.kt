/*
 * Shows a list of AssistitoGaranzia records in a RecyclerView, where at most one row is expanded
 * at a time to reveal two action buttons. setItems replaces the list and redraws all rows.
 * onBindViewHolder fills each row from that list and from expandedItem, which expandItemAtPosition
 * toggles. Taps on a row or on its buttons go through ItemViewHolder.onClick to the
 * ItemClickListener, which decides what happens, for instance calling expandItemAtPosition back.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.AssistitoGaranzia

class ListaAssistitiAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only one row type exists, so getItemViewType always returns 0 and onCreateViewHolder ignores
     * viewType.
     */
    enum class RowType(val value: Int) {
        ITEM(0)
    }

    /**
     * Null until setItems is called; getItemCount then reports 0 rows.
     */
    private var items: List<AssistitoGaranzia>? = null
    var itemClickListener: ItemClickListener? = null

    /**
     * Position of the single expanded row, or -1 when none is expanded; rows at every other
     * position are bound collapsed.
     */
    private var expandedItem: Int = -1

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return RowType.ITEM.value
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            // Recycled holders keep the text of their previous row, so the three fields are
            // cleared first; a null meseAdesione then leaves the date empty.
            holder.date.text = ""
            holder.name.text = ""
            holder.type.text = ""
            val item = items?.get(position)
            if (item != null) {
                holder.name.text = item.titolare
                holder.type.text = item.categoria
                if (item.meseAdesione != null) {
                    holder.date.text = context.getString(R.string.attivo_dal, item.meseAdesione!!)
                }
            }
            // The expanded row shows both buttons and a down arrow; other rows hide the buttons
            // with GONE, so they take no space, and show a right arrow.
            if (expandedItem == position) {
                holder.versamentiButton.visibility = View.VISIBLE
                holder.adesioneButton.visibility = View.VISIBLE
                holder.arrow.setImageDrawable(context.resources.getDrawable(R.drawable.icon_section_arrow_down, null))
            } else {
                holder.versamentiButton.visibility = View.GONE
                holder.adesioneButton.visibility = View.GONE
                holder.arrow.setImageDrawable(context.resources.getDrawable(R.drawable.icon_section_arrow_right, null))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.cell_listaassistiti_item, parent, false)
        return ItemViewHolder(view)
    }

    fun setClickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    /**
     * Replaces the list and redraws every row, and null empties it; expandedItem is kept, so the
     * same position stays expanded with the new data.
     */
    fun setItems(items: List<AssistitoGaranzia>?) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Declared inner so onClick can read the adapter's itemClickListener.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var name: TextView = itemView.findViewById(R.id.name)
        var type: TextView = itemView.findViewById(R.id.type)
        var date: TextView = itemView.findViewById(R.id.date)
        var versamentiButton: Button = itemView.findViewById(R.id.versamenti_button)
        var adesioneButton: Button = itemView.findViewById(R.id.adesione_button)
        var arrow: ImageView = itemView.findViewById(R.id.arrow)

        /**
         * The holder listens to the whole row and both buttons; onClick tells them apart by the
         * view it receives.
         */
        init {
            itemView.setOnClickListener(this)
            versamentiButton.setOnClickListener(this)
            adesioneButton.setOnClickListener(this)
        }

        /**
         * Nothing happens while no listener is set; adapterPosition is read at click time, so it
         * matches the current list rather than the one at binding.
         */
        override fun onClick(view: View?) {
            itemClickListener?.let {
                if (view == versamentiButton) {
                    it.onVersamentiButtonClick(view, adapterPosition)
                } else if (view == adesioneButton) {
                    it.onAdesioneButtonClick(view, adapterPosition)
                } else {
                    it.onItemClick(view, adapterPosition)
                }
            }
        }
    }

    fun getItem(position: Int) {
        items?.get(position)
    }

    /**
     * Toggles expansion: tapping the expanded row collapses it, tapping another row moves
     * expansion there. With expandedItem 2 and position 5, expandedItem becomes 5 and rows 2 and 5
     * are redrawn; with position 2 again it becomes -1 and only row 2 is redrawn.
     */
    fun expandItemAtPosition(position: Int) {
        val currentExpandedPosition = expandedItem
        expandedItem = if (currentExpandedPosition >= 0 && currentExpandedPosition == position) (-1) else position
        if (currentExpandedPosition >= 0) {
            notifyItemChanged(currentExpandedPosition)
        }
        if (expandedItem >= 0) {
            notifyItemChanged(expandedItem)
        }
    }

    /**
     * Each callback receives the tapped view and its adapter position.
     */
    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
        fun onVersamentiButtonClick(view: View?, position: Int)
        fun onAdesioneButtonClick(view: View?, position: Int)
    }

}
