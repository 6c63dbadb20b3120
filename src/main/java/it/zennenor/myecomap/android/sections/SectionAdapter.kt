/*
 * Flattens a section's items and the expanded item's subitems into one row list. expandedSection
 * is the only state deciding that mapping: getItem, isSubitem, getItemCount and getItemViewType
 * all derive rows from it, so any change to it or to items rebinds everything through
 * notifyDataSetChanged. Taps report a row position, which getItem and expandSectionAtPosition both
 * take.
 */
package it.zennenor.myecomap.android.sections

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.Constants
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem

/**
 * The rows of a section: one per item, and under the expanded item (at most one) its subitems.
 * ITEM rows show title and subtitle; ITEM_WITH_IMAGE rows also the item's image (a drawable named
 * after it, dots turned into underscores). Titles take the item's colour, else the section's.
 */
class SectionAdapter(
    private val context: Context,
    private val section: Section,
    private val rowType: RowType
) : RecyclerView.Adapter<SectionAdapter.ViewHolder>() {

    enum class RowType { ITEM, ITEM_WITH_IMAGE }

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    private var items: List<SectionItem> = emptyList()
    private var clickListener: ItemClickListener? = null

    /** Index in the items of the expanded item, -1 when none is. */
    var expandedSection: Int = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setItems(items: List<SectionItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setClickListener(listener: ItemClickListener?) {
        clickListener = listener
    }

    /**
     * Empty both when nothing is expanded and when expandedSection no longer falls inside items
     * (getOrNull), so such an index adds no subitem rows.
     */
    private fun subitemsShown() = items.getOrNull(expandedSection)?.subitems ?: emptyList()

    /** The item at a row: an item, or a subitem of the expanded item. */
    fun getItem(position: Int): SectionItem? {
        val sub = subitemsShown()
        return when {
            // Worked example: items A, B, C, D with B (index 1) expanded and two subitems give
            // rows A, B, B0, B1, C, D; row 2 maps to sub[2 - 1 - 1] = B0, row 4 to items[4 - 2] =
            // C.
            position <= expandedSection || expandedSection < 0 -> items.getOrNull(position)
            position <= expandedSection + sub.size -> sub[position - expandedSection - 1]
            else -> items.getOrNull(position - sub.size)
        }
    }

    private fun isSubitem(position: Int) =
        expandedSection >= 0 && position > expandedSection && position <= expandedSection + subitemsShown().size

    /** Expands the item at the row, or collapses it when it is the expanded one. */
    fun expandSectionAtPosition(position: Int) {
        // Subitem rows neither expand nor collapse anything.
        if (isSubitem(position)) return
        // Row to item index: rows after the expanded item are shifted back by its subitem count,
        // so in the example row 4 is item 2 (C), which becomes the expanded one; tapping row 1 (B)
        // again sets -1 and collapses it.
        val index = if (expandedSection >= 0 && position > expandedSection) position - subitemsShown().size else position
        expandedSection = if (index == expandedSection) -1 else index
        // The Zennenor hub shows the same row expanded when it comes back (ZennenorFragment).
        if (section.id == "zennenor") SessionData.set(Constants.SESSION_DATA_ZENNENOR_EXPANDED_SECTION, expandedSection)
    }

    override fun getItemCount() = items.size + subitemsShown().size

    /**
     * 2 marks subitem rows whatever rowType is; 1 and 0 follow rowType, and onCreateViewHolder
     * maps the same numbers to the three layouts.
     */
    override fun getItemViewType(position: Int) = when {
        isSubitem(position) -> 2
        rowType == RowType.ITEM_WITH_IMAGE -> 1
        else -> 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = when (viewType) {
            2 -> R.layout.cell_section_subitem
            1 -> R.layout.cell_section_item_image
            else -> R.layout.cell_section_item
        }
        return ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.title.text = item.title
        (item.color ?: section.color)?.let { holder.title.setTextColor(Color.parseColor(it)) }
        holder.subtitle?.let { subtitle ->
            subtitle.text = item.subtitle
            // An empty or null subtitle is hidden instead of leaving a blank line.
            subtitle.visibility = if (item.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        item.backgroundColor?.let { holder.itemView.setBackgroundColor(Color.parseColor(it)) }
        holder.image?.let { image ->
            val id = (item.image ?: item.icon)?.let {
                // Dots become underscores since resource names cannot contain dots, e.g.
                // "icon.home" looks up drawable icon_home; getIdentifier returns 0 when no such
                // drawable exists.
                context.resources.getIdentifier(it.replace(".", "_"), "drawable", context.packageName)
            } ?: 0
            // Clearing on a miss keeps a recycled holder from showing the previous row's image.
            if (id != 0) image.setImageResource(id) else image.setImageDrawable(null)
        }
        // getItem(expandedSection) is the expanded item itself, or null at -1, so only that item's
        // arrow turns 90 degrees, and only if it has subitems; every other row resets to 0.
        holder.arrow?.rotation = if (item.subitems != null && getItem(expandedSection) === item) 90f else 0f
        // The position is read at tap time, not bind time, so it stays right after subitem rows
        // are inserted or removed above.
        holder.itemView.setOnClickListener { v ->
            clickListener?.onItemClick(v, holder.bindingAdapterPosition)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * title must exist in all three layouts; subtitle, image and arrow may be absent, and
         * onBindViewHolder skips their null holders.
         */
        val title: TextView = view.findViewById(R.id.title)
        val subtitle: TextView? = view.findViewById(R.id.subtitle)
        val image: ImageView? = view.findViewById(R.id.image)
        val arrow: ImageView? = view.findViewById(R.id.arrow)
    }
}
