/*
 * Displays a list of Pratica records in a RecyclerView, one row per record. Each row shows the
 * record's parsed date as its title, its tipo as the description and a coloured status badge.
 * setItems replaces the whole list and redraws it, onBindViewHolder fills each row, and row clicks
 * are passed by position to the listener stored in itemClickListener. The view holders are inner
 * classes that read that property when a click happens, so a listener set after rows are bound
 * still receives their clicks.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Pratica
import it.norrezo.android.appengine.library.common.fixTimeZone
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class LeTuePraticheAdapter(private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    /**
     * Stays null until setItems is called, and getItemCount treats null and an empty list alike as
     * zero rows.
     */
    private var items: List<Pratica>? = null

    /**
     * Parses timestamps without milliseconds. It is created once and reused on every bind, while
     * the millisecond variant is built only when this parser fails.
     */
    private val dateParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())

    var itemClickListener: ItemClickListener? = null

    /**
     * The child views are looked up once when the holder is created, and the same references are
     * reused each time the holder is rebound to a different row.
     */
    inner class ItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var title: TextView = itemView.findViewById(R.id.title)
        var description: TextView = itemView.findViewById(R.id.description)
        var statusContainer: ConstraintLayout = itemView.findViewById(R.id.status_container)
        var status: TextView = itemView.findViewById(R.id.status)
        var arrow: ImageView = itemView.findViewById(R.id.arrow)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // adapterPosition is read when the click happens, not when the row is bound, so it
            // reflects the row's current place in the list.
            itemClickListener?.onItemClick(view, adapterPosition)
        }
    }

    inner class ButtonViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            itemClickListener?.onItemClick(view, adapterPosition)
        }
    }

    /**
     * getItemViewType returns these values and onCreateViewHolder compares against them, so both
     * methods must use the same numbers.
     */
    enum class RowType(val value: Int) {
        BUTTON(0),
        ITEM(1)
    }

    fun getItem(position: Int) {
        items?.get(position-1)
    }

    override fun getItemCount() = if (!items.isNullOrEmpty()) {
        items!!.size
    } else {
        0
    }

    /**
     * Every position reports ITEM, so onCreateViewHolder always takes its else branch and inflates
     * the pratica cell.
     */
    override fun getItemViewType(position: Int): Int = RowType.ITEM.value

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            // Recycled holders keep the text and background of the row they last showed. These
            // resets stop an unknown status or an unparseable date from showing stale content from
            // another row.
            holder.title.text = ""
            holder.description.text = ""
            holder.status.text = ""
            holder.statusContainer.background = context.getDrawable(R.drawable.cell_status_gray)

            val itemData = items?.get(position)

            if(itemData != null) {

                val statusTextString = itemData.stato;
                if(statusTextString != null) {
                    // Matching is exact and case-sensitive. For example, stato "Liquidata" gives
                    // the green badge, while "liquidata" or any other string keeps the gray
                    // background with empty status text.
                    when (statusTextString) {
                        "Liquidata" -> {
                            holder.status.text = context.getText(R.string.liquidata)
                            holder.statusContainer.background = context.getDrawable(R.drawable.cell_status_green)
                        }
                        "In liquidazione" -> {
                            holder.status.text = context.getText(R.string.in_liquidazione)
                            holder.statusContainer.background = context.getDrawable(R.drawable.cell_status_yellow)
                        }
                        "Da liquidare" -> {
                            holder.status.text = context.getText(R.string.da_liquidare)
                            holder.statusContainer.background = context.getDrawable(R.drawable.cell_status_red)
                        }
                    }
                }

                if(itemData.data != null) {
                    // The first attempt expects no milliseconds. On failure the .SSS format is
                    // tried; a date matching neither leaves the title blank.
                    try {
                        val decodedDate = dateParser.parse(itemData.data!!.fixTimeZone())
                        if(decodedDate != null) {
                            // The LONG style follows the device's default locale, so the title's
                            // wording and order of date parts change with the user's language.
                            val dateString = DateFormat.getDateInstance(DateFormat.LONG).format(decodedDate)
                            holder.title.text = dateString
                        }
                    } catch (e: Exception) {
                        // Retry with the format that carries milliseconds
                        val dateParser2 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault())
                        val decodedDate2 = try { dateParser2.parse(itemData.data!!.fixTimeZone()) } catch (e: Exception) { null }
                        if(decodedDate2 != null) {
                            val dateString2 = DateFormat.getDateInstance(DateFormat.LONG).format(decodedDate2)
                            holder.title.text = dateString2
                        }
                    }
                }

                // tipo is assigned even when neither date parse succeeded, so a row can show a
                // description with a blank title.
                holder.description.text = itemData.tipo

            }

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        // viewType is the value returned by getItemViewType for the row being created.
        return if(viewType == RowType.BUTTON.value) {
            ButtonViewHolder(
                inflater.inflate(
                    R.layout.cell_assistenzasanitaria_button,
                    parent,
                    false
                )
            )
        } else {
            return ItemViewHolder(
                inflater.inflate(
                    R.layout.cell_assistenzasanitaria_pratica,
                    parent,
                    false
                )
            )
        }

    }

    /**
     * Has the same effect as assigning itemClickListener directly.
     */
    fun setClickListener(listener: ItemClickListener) {
        this.itemClickListener = listener
    }

    fun setItems(items: List<Pratica>?) {
        this.items = items
        // Every visible row is rebound, which also applies the reset and status logic to the new
        // data.
        notifyDataSetChanged()
    }

}
