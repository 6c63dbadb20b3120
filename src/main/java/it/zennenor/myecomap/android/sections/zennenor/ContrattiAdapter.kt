/*
 * Shows a list of Contratto rows in a RecyclerView in which at most one row is expanded to reveal
 * its long-format date and a download button. setItems replaces the list and rebinds every row.
 * expandItemAtPosition moves the single expanded index and asks for the old and new rows to
 * rebind. onBindViewHolder reads that index to set visibility and the arrow icon. Taps on a row or
 * its button go to the ItemClickListener with the holder's position, and onClick tells the two
 * apart by whether the tapped view is a Button.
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
import it.zennenor.myecomap.android.model.Contratto
import it.norrezo.android.appengine.library.common.fixTimeZone
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class ContrattiAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * There is only one row type, so getItemViewType returns 0 for every position.
     */
    enum class RowType(val value: Int) {
        ITEM(0)
    }

    private var items: List<Contratto>? = null
    /**
     * Reused on every bind; it accepts timestamps with a zone offset and no fractional seconds,
     * after fixTimeZone has adjusted the string.
     */
    private val dateParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
    /**
     * Position of the expanded row, or -1 when every row is collapsed.
     */
    private var expandedItem = -1

    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
        fun onButtonClick(view: View?, position: Int)
    }

    /**
     * Example: with nothing open, tapping 3 sets 3 and rebinds 3; tapping 3 again sets -1 and
     * rebinds 3; tapping 5 while 3 is open sets 5 and rebinds 3 and 5.
     */
    fun expandItemAtPosition(position: Int) {
        val oldExpanded = expandedItem
        if (expandedItem >= 0) {
            expandedItem = if (expandedItem == position) -1 else position
        } else {
            expandedItem = position
        }
        if (oldExpanded >= 0) {
            notifyItemChanged(oldExpanded)
        }
        if (expandedItem >= 0) {
            notifyItemChanged(expandedItem)
        }
    }

    var itemClickListener: ItemClickListener? = null

    fun setItems(items: List<Contratto>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Before the first setItems the list is null and the adapter shows no rows.
     */
    override fun getItemCount() = items?.size ?: 0

    override fun getItemViewType(position: Int) = RowType.ITEM.value

    fun getItem(position: Int) {
        items?.get(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                val item = items?.get(position)
                // Holders are recycled, so both texts are cleared first; otherwise a row whose
                // date fails to parse would show another row's text.
                holder.title.text = ""
                holder.description.text = ""
                if (item != null) {
                    holder.title.text = item.tipo
                    try {
                        // A null data value throws here and lands in the catch below, as does a
                        // timestamp with milliseconds, which this pattern rejects.
                        val date = dateParser.parse(item.data!!.fixTimeZone())
                        date?.let {
                            // LONG style formats in the device's default locale.
                            val formatter = DateFormat.getDateInstance(DateFormat.LONG)
                            holder.description.text = formatter.format(it)
                        }
                    } catch (e: Exception) {
                        // Fallback for dates that carry milliseconds; a null date or one matching
                        // neither pattern stays blank
                        val dateParser2 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault())
                        val date = try { dateParser2.parse(item.data!!.fixTimeZone()) } catch (e: Exception) { null }
                        date?.let {
                            val formatter = DateFormat.getDateInstance(DateFormat.LONG)
                            holder.description.text = formatter.format(it)
                        }
                    }

                    // Visibility and icon are set on every bind so that a recycled holder does not
                    // keep another row's expanded state.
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
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row is inflated without attaching to the parent, because RecyclerView attaches it
        // itself.
        val view = LayoutInflater.from(context).inflate(R.layout.cell_documenti_item, parent, false)
        return ItemViewHolder(view)
    }

    fun setClickListener(listener: ItemClickListener) {
        this.itemClickListener = listener
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * The title id comes from the library's resources, while the other three ids come from the
         * app's.
         */
        var title: TextView = itemView.findViewById(it.norrezo.android.appengine.library.R.id.title)
        var description: TextView = itemView.findViewById(R.id.description)
        var button: Button = itemView.findViewById(R.id.download_button)
        var arrow: ImageView = itemView.findViewById(R.id.arrow)

        init {
            // The row and its button share one listener, and onClick splits them by view type.
            itemView.setOnClickListener(this)
            button.setOnClickListener(this)
        }

        /**
         * adapterPosition can be -1 while the row's position is pending, and it is passed on
         * unchanged.
         */
        override fun onClick(view: View?) {
            // With no listener set, taps do nothing, so rows cannot expand either.
            if (itemClickListener != null) {
                if (view is Button) {
                    itemClickListener!!.onButtonClick(view, adapterPosition)
                } else {
                    itemClickListener!!.onItemClick(view, adapterPosition)
                }
            }
        }
    }


}
