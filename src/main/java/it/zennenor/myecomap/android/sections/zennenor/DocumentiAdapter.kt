/*
 * Drives a RecyclerView of DocumentoPrivacy rows in which at most one row is expanded to show its
 * description and download button. setItems replaces the whole list and redraws every row. Each
 * ItemViewHolder forwards row taps and button taps to the ItemClickListener, which decides what
 * happens, for example by calling expandItemAtPosition. The expanded row is a single index shared
 * by expandItemAtPosition and onBindViewHolder. Changing that index and notifying the affected
 * rows is what makes the bind pass redraw them.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.DocumentoPrivacy

class DocumentiAdapter(private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setItems is called; getItemCount then reports zero rows, so nothing is
     * bound.
     */
    private var items: List<DocumentoPrivacy>? = null
    /**
     * -1 means no row is expanded. The value is an adapter position, not an item, so setItems
     * leaves the same index expanded for whatever row now sits there.
     */
    private var expandedItem: Int = -1

    enum class RowType(val value: Int) {
        ITEM(0)
    }

    var itemClickListener: ItemClickListener? = null

    // Collapses the expanded item when tapped again, otherwise expands the given one
    fun expandItemAtPosition(position: Int) {
        val old = expandedItem
        // Example: with row 2 expanded, tapping 2 gives -1, and tapping 5 gives 5; in both cases
        // row 2 is notified so it redraws collapsed.
        expandedItem = if (expandedItem >= 0 && expandedItem == position) -1 else position
        if (old >= 0) notifyItemChanged(old)
        if (expandedItem >= 0) notifyItemChanged(expandedItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inf = LayoutInflater.from(context)
        return ItemViewHolder(inf.inflate(R.layout.cell_documenti_item, parent, false))
    }

    // binds the data to the view that was just created above
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            val item = items?.get(position)
            // Cleared first so a recycled holder does not keep the previous row's name when the
            // item is null.
            holder.title.text = ""
            if (item != null) {
                holder.title.text = item.nome
                holder.description.text = item.descrizione
                // Holders are recycled, so the else branch must reset visibility and the arrow for
                // every collapsed row.
                if (expandedItem == position) {
                    holder.description.visibility = View.VISIBLE
                    holder.button.visibility = View.VISIBLE
                    holder.arrow.setImageDrawable(context.resources.getDrawable(R.drawable.icon_section_arrow_down, null))
                } else {
                    holder.description.visibility = View.GONE
                    holder.button.visibility = View.GONE
                    holder.arrow.setImageDrawable(context.resources.getDrawable(R.drawable.icon_section_arrow_right, null))
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses the same layout, so one type value covers all positions.
        return RowType.ITEM.value
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    fun getItem(position: Int) {
        items?.get(position)
    }

    // allows for clicks on the entire view to be processed by an external listener
    fun setClickListener(listener: ItemClickListener) {
        this.itemClickListener = listener
    }

    fun setItems(items: List<DocumentoPrivacy>?) {
        this.items = items
        notifyDataSetChanged()
    }

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onButtonClick(view: View, position: Int)
    }

    /**
     * Inner class, so onClick reads the adapter's itemClickListener at tap time; a listener set
     * after holders exist still receives clicks.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var title: TextView = itemView.findViewById(it.norrezo.android.appengine.library.R.id.title)
        var description: TextView = itemView.findViewById(R.id.description)
        var button: Button = itemView.findViewById(R.id.download_button)
        var arrow: ImageView = itemView.findViewById(R.id.arrow)

        init {
            itemView.setOnClickListener(this)
            // Row and button share one handler, and onClick tells them apart by whether the
            // clicked view is a Button.
            button.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // Without a listener, taps are dropped.
            if (itemClickListener == null) return
            // Get the position for the view that was clicked
            val position: Int = adapterPosition
            // The position may be RecyclerView.NO_POSITION, and it is passed on unchecked.
            if (view is Button) {
                itemClickListener!!.onButtonClick(view, position)
            } else {
                itemClickListener!!.onItemClick(view, position)
            }
        }
    }
}
