/*
 * A RecyclerView adapter that shows Notifica rows, each with a title, a formatted date and a dot
 * marking unread items. setItems replaces the whole list and redraws every row. Each
 * ItemViewHolder forwards a tap to itemClickListener together with its adapter position. A date is
 * read by passing it through fixTimeZone and then trying two patterns, one without milliseconds
 * and one with them. The parsed date is shown in the long date style of the default locale.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Notifica
import it.norrezo.android.appengine.library.common.fixTimeZone
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class NotificheAdapter(private val context: Context) : Adapter<ViewHolder>() {

    /**
     * Null means no rows, and getItemCount then returns 0.
     */
    private var items: List<Notifica>? = null
    var itemClickListener: ItemClickListener? = null
    private val dateParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
    /**
     * Differs from dateParser only by the .SSS milliseconds field, and is tried only after
     * dateParser throws.
     */
    private val dateParserAlt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault())

    enum class RowType(val value: Int) {
        ITEM(0)
    }

    /**
     * Returns null only when no list is set; a position outside the list throws.
     */
    fun getItem(position: Int): Notifica? = items?.get(position)

    override fun getItemCount(): Int = items?.count() ?: 0

    /**
     * Only one row type exists, so every position uses the ItemViewHolder layout.
     */
    override fun getItemViewType(position: Int): Int = RowType.ITEM.value

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.cell_notifica_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // A holder of any other type is left as it is.
        val holder = viewHolder as? ItemViewHolder ?: return
        val item = items?.get(position)
        // Holders are recycled, so the title and the date are cleared before they are rebound.
        holder.title.text = ""
        holder.date.text = ""

        if (item != null) {
            holder.title.text = item.titolo
            item.data?.let {
                try {
                    // The string is normalized by fixTimeZone before parsing, and a text that does
                    // not match makes parse throw, which sends control to the fallback.
                    dateParser.parse(it.fixTimeZone())?.also { date ->
                        val dateString = DateFormat.getDateInstance(DateFormat.LONG).format(date)
                        holder.date.text = dateString
                    }
                } catch (e: Exception) {
                    // Retry with the format that carries milliseconds; if it fails too, no date
                    // is shown.
                    (try { dateParserAlt.parse(it.fixTimeZone()) } catch (e: Exception) { null })?.also { date ->
                        val dateString = DateFormat.getDateInstance(DateFormat.LONG).format(date)
                        holder.date.text = dateString
                    }
                }
            }


            // An empty or placeholder read date marks the notification as unread
            item.dataLettura?.also{
                if(item.dataLettura == "1900-01-01T00:00:00+01:00"||
                    item.dataLettura == "0000-00-00T00:00:00+00:00"||
                    item.dataLettura == "0000-00-00T00:00:00.000+00:00"||
                    item.dataLettura == ""){
                    holder.dot.visibility = View.VISIBLE
                }else{
                    holder.dot.visibility = View.GONE
                }
            }?:run {
                holder.dot.visibility = View.GONE
            }


        }
    }

    fun setClickListener(listener: ItemClickListener) {
        this.itemClickListener = listener
    }

    fun setItems(items: List<Notifica>?) {
        // The list is kept by reference and every row is redrawn, since no finer change events are
        // sent.
        this.items = items
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(itemView: View) : ViewHolder(itemView), OnClickListener {

        /**
         * The title ID comes from the library's R, while the date and dot IDs come from the app's
         * R.
         */
        var title: TextView = itemView.findViewById(it.norrezo.android.appengine.library.R.id.title)
        var date: TextView = itemView.findViewById(R.id.date)
        var dot:View = itemView.findViewById(R.id.dot)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // During a rebind adapterPosition can be RecyclerView.NO_POSITION, and the listener
            // receives it as it is.
            itemClickListener?.onItemClick(view, adapterPosition)
        }

    }

    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

}
