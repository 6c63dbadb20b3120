/*
 * Shows a list of Notizia items in a RecyclerView, each row with a title and a long,
 * locale-formatted date. setItems replaces the whole list and redraws every row. getItemCount and
 * getItem read the same nullable list, so a null list shows as empty. Taps go from ItemViewHolder
 * to itemClickListener, which is set directly or through setClickListener, along with the tapped
 * view and the position. Date text is passed through fixTimeZone and parsed first without
 * fractional seconds, then with them.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Notizia
import it.norrezo.android.appengine.library.common.fixTimeZone
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NewsAdapter(private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only one row type exists, so getItemViewType returns 0 for every position.
     */
    enum class RowType(val value: Int) { ITEM(value = 0) }

    interface ItemClickListener { fun onItemClick(view: View?, position: Int) }

    /**
     * When null, taps on rows do nothing.
     */
    var itemClickListener: ItemClickListener? = null

    fun setClickListener(listener: ItemClickListener) { itemClickListener = listener }

    /**
     * Inner so that a click can reach the adapter's current itemClickListener, even one set after
     * the holder was created.
     */
    inner class ItemViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var title: TextView = itemView.findViewById(it.norrezo.android.appengine.library.R.id.title)
        var date: TextView = itemView.findViewById(R.id.date)

        init { itemView.setOnClickListener(this) }

        /**
         * The position is read at click time, not bind time, so it reflects the holder's current
         * place in the adapter.
         */
        override fun onClick(view: View?) { itemClickListener?.onItemClick(view, adapterPosition) }
    }
    /**
     * One parser is shared by all binds. It expects seconds with no fraction; values with
     * milliseconds fall through to the second pattern in onBindViewHolder.
     */
    private val dateParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())

    private var items: List<Notizia>? = null

    /**
     * Returns null when no list is set, but an out-of-range position on a set list throws.
     */
    fun getItem(position: Int): Notizia? { return items?.get(position) }

    override fun getItemCount(): Int { return if (items != null) items!!.size else 0 }

    override fun getItemViewType(position: Int): Int { return RowType.ITEM.value }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                val item = items?.get(position)
                // Cleared first because holders are recycled. Otherwise an item with a null titolo
                // or no readable date would keep the previous row's title or date.
                holder.title.text = ""
                holder.date.text = ""
                // Skipped for a null item, which leaves both cleared fields blank.
                item?.apply {
                    holder.title.text = titolo
                    dataNotizia?.apply {
                        try {
                            // dataNotizia was already checked non-null by the enclosing ?.apply. A
                            // parse failure jumps to the catch block, which tries the millisecond
                            // pattern.
                            val dt: Date? = dateParser.parse(dataNotizia!!.fixTimeZone())
                            dt?.apply {
                                // The LONG style spells the date out in the device's default
                                // locale instead of echoing the raw string.
                                val df = DateFormat.getDateInstance(DateFormat.LONG)
                                holder.date.text = df.format(dt)
                            }
                        }
                        catch(e: Exception) {
                            // Fallback for dates that carry milliseconds; if it fails too, no date
                            // is shown.
                            val dateParserAlt =
                                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault())
                            // The inner try turns a second failure into null, so a bad date never
                            // crashes the bind.
                            val dt: Date? = try { dateParserAlt.parse(dataNotizia!!.fixTimeZone()) } catch (e: Exception) { null }
                            dt?.apply {
                                val df = DateFormat.getDateInstance(DateFormat.LONG)
                                holder.date.text = df.format(dt)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_news_item, parent, false))
    }

    fun setItems(items: List<Notizia>?) {
        this.items = items
        // Redraws every row, because the old and new lists are not compared.
        notifyDataSetChanged()
    }
}
