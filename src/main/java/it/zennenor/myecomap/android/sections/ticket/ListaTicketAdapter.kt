/*
 * Shows tickets in a RecyclerView, one row per ticket with its id, subject, opening date and a dot
 * marking a new ticket. setItems replaces the whole list and redraws every row. getItemCount and
 * onBindViewHolder both read that list and treat null as empty. A click on a row goes from its
 * ItemViewHolder to the optional itemClickListener with the row's adapter position, which the
 * caller maps back to its own list.
 */
package it.zennenor.myecomap.android.sections.ticket

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Ticket
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class ListaTicketAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setItems is called. The reference is kept as given, so the rows reflect the
     * caller's list.
     */
    private var items: List<Ticket>? = null
    /**
     * Set either directly or through setClickListener; while it is null, clicks are ignored.
     */
    var itemClickListener: ItemClickListener? = null

    private val dateParser: SimpleDateFormat

    init {
        // Expects a date, a literal T, a time and a numeric zone offset. It is built once and
        // reused for every bind.
        this.dateParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
    }

    override fun getItemCount(): Int {
        return if (items == null) 0 else items!!.size
    }

    override fun getItemViewType(position: Int): Int {
        // There is only one row type, so every position uses the same layout.
        return RowType.ITEM.value
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            // Clears the fields first because holders are recycled; otherwise a ticket with no
            // date would show the previous ticket's date.
            holder.date.setText("")
            holder.title.setText("")
            holder.id.setText("")

            val ticket = if (items == null) null else items!![position]

            ticket?.let {
                holder.id.text = it.id.toString() + ""
                holder.title.text = it.oggetto

                if (it.dataApertura != null) {
                    val dataApertura = dateParser.parse(it.dataApertura!!)
                    // The parsed instant is shown in the device's long date style, not in the
                    // stored format.
                    if (dataApertura != null) holder.date.text = DateFormat.getDateInstance(DateFormat.LONG).format(dataApertura)
                }

                // Only nuovo equal to 1 shows the dot, while null or any other value hides it.
                // Both branches set the visibility so that a recycled row never keeps the old
                // state.
                if (it.nuovo != null&& it.nuovo==1) {
                    holder.dot.visibility = View.VISIBLE
                } else {
                    holder.dot.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        // Passing false for attachToRoot leaves adding the view to the RecyclerView.
        val view = layoutInflater.inflate(R.layout.cell_listaticket_item, parent, false)
        return ItemViewHolder(view)
    }

    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    internal enum class RowType(val value:
                                Int) {
        ITEM(0)
    }

    fun setClickListener(listener: ItemClickListener) {
        this.itemClickListener = listener
    }

    fun setItems(items: List<Ticket>?) {
        this.items = items
        notifyDataSetChanged()
    }

    internal inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var title: TextView
        var date: TextView
        var id: TextView
        var dot: View

        init {
            date = itemView.findViewById(R.id.date)
            // The title view id comes from the library's R class, not the app's, so the row layout
            // must use that id.
            title = itemView.findViewById(it.norrezo.android.appengine.library.R.id.title)!!
            id = itemView.findViewById(R.id.id)
            dot = itemView.findViewById(R.id.dot)
            // The holder listens for clicks on the whole row and forwards them through onClick.
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // adapterPosition is RecyclerView.NO_POSITION (-1) if the row was removed before the
            // click is handled; such a click is dropped.
            if (itemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) itemClickListener!!.onItemClick(view, adapterPosition)
        }
    }
}
