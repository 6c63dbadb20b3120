/*
 * Shows a ticket's message thread in a RecyclerView, with one row per message plus one trailing
 * footer row. getItemViewType picks a row kind from each message's autore value,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the text from HTML
 * and adds a localized date and time caption. The message list is shared state that is replaced
 * only through setItems, which redraws every row.
 */
package it.zennenor.myecomap.android.sections.ticket

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.TicketMessage

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class DettaglioTicketAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each value is what getItemViewType returns and what onCreateViewHolder matches on; MINE is
     * reached through that method's else branch.
     */
    enum class RowType(val value: Int) {
        MINE(0),
        THEIRS(1),
        FOOTER(2);
    }

    private var items: List<TicketMessage>? = null
    /**
     * Reused for every bound row; a timestamp that does not match this pattern makes parse throw
     * ParseException.
     */
    private val dateParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())

    // One extra row for the footer
    override fun getItemCount(): Int {
        // A null list gives 0 rows and an empty list gives 1; for example, 3 messages give 4 rows,
        // with the footer at position 3.
        return items?.size?.let {
            items?.size?.plus(1)
        } ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // The footer sits at position items.size, the index just past the last message, and only
        // when the list is non-empty.
        return if (items?.isNotEmpty() == true && position == items?.size) {
            RowType.FOOTER.value
        } else {
            if (items?.isNotEmpty() == true && items?.get(position)?.autore != null) {
                // An autore of 0 marks the user's own message; any other value, or null, gives a
                // THEIRS row.
                if (items?.get(position)?.autore == 0) {
                    RowType.MINE.value
                } else {
                    RowType.THEIRS.value
                }
            } else {
                RowType.THEIRS.value
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemMineViewHolder -> {
                // Cleared first so a recycled holder never keeps the previous message's text or
                // date when the new item has none.
                holder.text.text = ""
                holder.date.text = ""
                val item = items?.get(position)
                if (item != null) {
                    // FROM_HTML_MODE_COMPACT needs API 24 (N), so older releases use the
                    // one-argument fromHtml; testo must be non-null here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        holder.text.text =
                            Html.fromHtml(item.testo!!, Html.FROM_HTML_MODE_COMPACT)
                    } else holder.text.text = Html.fromHtml(item.testo!!)

                    if (item.data != null) {
                        // The caption uses the locale's short date and time formats, passed to the
                        // string resource in that order.
                        dateParser.parse(item.data!!)?.let { itemDate ->
                            val date = DateFormat.getDateInstance(DateFormat.SHORT).format(itemDate)
                            val time = DateFormat.getTimeInstance(DateFormat.SHORT).format(itemDate)
                            holder.date.text = context.getString(R.string.tu_hai_scitto, date, time)
                        }
                    }
                }
            }
            is ItemTheirsViewHolder -> {
                holder.text.text = ""
                holder.date.text = ""
                val item = items?.get(position)
                if (item != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        holder.text.text =
                            Html.fromHtml(item.testo!!, Html.FROM_HTML_MODE_COMPACT)
                    } else holder.text.text = Html.fromHtml(item.testo!!)

                    if (item.data != null) {
                        dateParser.parse(item.data!!)?.let { itemDate ->
                            val date = DateFormat.getDateInstance(DateFormat.SHORT).format(itemDate)
                            val time = DateFormat.getTimeInstance(DateFormat.SHORT).format(itemDate)
                            // Same caption as the MINE branch, but built from the other party's
                            // string resource.
                            holder.date.text =
                                context.getString(R.string.zennenor_ha_scitto, date, time)
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        // Any view type other than FOOTER or THEIRS falls to the MINE layout.
        return when (viewType) {
            RowType.FOOTER.value -> {
                val view = inflater.inflate(R.layout.cell_ticket_footer, parent, false)
                FooterViewHolder(view)
            }
            RowType.THEIRS.value -> {
                val view = inflater.inflate(R.layout.cell_ticket_theirs_item, parent, false)
                ItemTheirsViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.cell_ticket_mine_item, parent, false)
                ItemMineViewHolder(view)
            }
        }
    }

    fun setItems(items: List<TicketMessage>?) {
        this.items = items
        // Replaces the whole list and rebinds every row without computing a diff.
        notifyDataSetChanged()
    }

    inner class ItemMineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var text: TextView = itemView.findViewById(R.id.text)
        var date: TextView = itemView.findViewById(R.id.date)
    }

    inner class ItemTheirsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var text: TextView = itemView.findViewById(R.id.text)
        var date: TextView = itemView.findViewById(R.id.date)
    }

    /**
     * Has no fields, since onBindViewHolder has no branch for the footer.
     */
    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
