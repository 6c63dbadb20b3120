/*
 * Shows a list of ticket categories in a RecyclerView, with one row per SectionItem, a count and
 * an unread dot. setItems supplies three parallel arrays (items, numbers, unread) that are read by
 * adapter position, and it triggers a full rebind. onBindViewHolder takes the arrow tint and title
 * colour from the section, and the count colour and picture from each item. Row clicks reach the
 * shared itemClickListener with the row's adapter position.
 */
package it.zennenor.myecomap.android.sections.ticket

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import it.zennenor.myecomap.android.R
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem

class TicketAdapter(
    private val context: Context,
    private var section: Section?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * There is only one row type, so getItemViewType returns ITEM's value for every position and
     * onCreateViewHolder ignores viewType.
     */
    enum class RowType(val value: Int) { ITEM(0) }

    /**
     * Stays null until setItems runs, so getItemCount reports 0 and no row is bound before the
     * arrays exist.
     */
    private var items: Array<SectionItem>? = null
    /**
     * numbers and unread are read at the same index as items, so each needs at least items.size
     * entries.
     */
    private var numbers: Array<Int>? = null
    private var unread: Array<Int>? = null

    var itemClickListener: ItemClickListener? = null

    override fun getItemCount(): Int = items?.size ?: 0

    override fun getItemViewType(position: Int) = RowType.ITEM.value
    /**
     * Colours are parsed with Color.parseColor, which throws IllegalArgumentException on text it
     * cannot parse. A missing section or colour falls back to gray for the arrow and black for the
     * text.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.icon.setImageDrawable(context.resources.getDrawable(R.drawable.icon_section_arrow, null))

            val iconTint = section?.iconColor?.let { Color.parseColor(it) } ?: Color.GRAY
            // The tint goes on the drawable set just above, so the arrow must be assigned first.
            DrawableCompat.wrap(holder.icon.drawable).setTint(iconTint)
            val color = section?.color?.let { Color.parseColor(it) } ?: Color.BLACK
            holder.title.text = items?.get(position)?.title
            holder.title.setTextColor(color)
            // The count is shown as plain integer text; for example, 3 becomes "3".
            holder.number.text = numbers!![position].toString()
            holder.number.setTextColor(items?.get(position)?.color?.let { Color.parseColor(it) } ?: Color.BLACK)
            // Icon names use dots, drawable resource names use underscores
            items?.get(position)?.icon?.let { holder.image.setImageDrawable(context.resources.getDrawable(context.resources.getIdentifier(it.replace(".", "_"), "drawable", context.packageName), null)) }
            // The dot shows only when the unread count is above zero. GONE also removes the space
            // the dot would take.
            holder.dot.visibility = if (unread!![position] > 0) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.cell_ticket_category_item, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * Has the same effect as assigning itemClickListener directly.
     */
    fun setClickListener(listener: ItemClickListener) {
        this.itemClickListener = listener
    }

    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    /**
     * Replaces all three arrays together and redraws every row. The arrays are kept by reference,
     * so later changes to them show on the next bind.
     */
    fun setItems(items: Array<SectionItem>, numbers: Array<Int>, unread: Array<Int>) {
        this.items = items
        this.numbers = numbers
        this.unread = unread
        notifyDataSetChanged()
    }

    /**
     * Inner class, so onClick reads the adapter's current itemClickListener at click time, and a
     * listener set after rows exist still gets clicks.
     */
    inner class ItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var icon: ImageView = itemView.findViewById(R.id.icon)
        /**
         * This id is resolved from the library's R class, while the other views use the app's R.
         */
        var title: TextView = itemView.findViewById(it.norrezo.android.appengine.library.R.id.title)
        var number: TextView = itemView.findViewById(R.id.number)
        var image: ImageView = itemView.findViewById(R.id.image)
        var dot: View = itemView.findViewById(R.id.dot)

        override fun onClick(view: View) {
            // adapterPosition is RecyclerView.NO_POSITION (-1) if the row changed before the click
            // arrives; such a click is dropped.
            if (adapterPosition != RecyclerView.NO_POSITION) itemClickListener?.onItemClick(view, adapterPosition)
        }

        init {
            // The holder handles clicks on the whole row.
            itemView.setOnClickListener(this)
        }
    }

}
