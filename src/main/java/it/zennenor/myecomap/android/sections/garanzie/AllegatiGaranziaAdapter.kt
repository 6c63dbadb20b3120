/*
 * Binds a mixed list of claim-related records into rows showing day, month, year and a title, all
 * from one row layout. setItems supplies the list and redraws. onBindViewHolder picks the row
 * content by the runtime type of each element (EventoSinistro, DocumentoSinistro or Versamento),
 * and elements of any other type keep the cleared texts. Only DocumentoSinistro rows show the
 * button, and a tap on it reaches the registered ItemClickListener with the row's adapter
 * position.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.DocumentoSinistro
import it.zennenor.myecomap.android.model.EventoSinistro
import it.zennenor.myecomap.android.model.Versamento
import it.norrezo.android.appengine.library.common.fixTimeZone

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Locale

class AllegatiGaranziaAdapter(private val context: Context):  RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    enum class RowType (val value: Int) {
        ITEM(0)
    }

    /**
     * Shared by every bind for timestamps without fractional seconds; EventoSinistro dates that
     * fail it are retried with a millisecond pattern in the catch block below.
     */
    private val dateParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
    /**
     * Elements of any type; the list is null until setItems is called, and getItemCount reports
     * zero rows while it is null.
     */
    private var items : List<Any>? = null
    private var itemClickListener: ItemClickListener? = null
    /**
     * Uses the default locale for symbol placement and separators; the Versamento branch sets the
     * currency and two fraction digits on it before formatting.
     */
    private var format = NumberFormat.getCurrencyInstance()
    private var currency = Currency.getInstance("EUR")

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.cell_allegatogaranzia_item, parent, false)
        return ItemViewHolder(view)
    }

    // binds the data to the row views
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is ItemViewHolder -> {

                // Holders are recycled, so texts from a previous row are cleared first; a row with
                // a null date keeps them blank.
                holder.day.text = ""
                holder.month.text = ""
                holder.year.text = ""
                holder.title.text = ""
                val item = items?.get(position)

                item?.let { allegato ->
                    when(allegato) {
                        is EventoSinistro -> {
                            // Each branch sets the button's visibility itself, because a recycled
                            // holder may come from a document row that showed it.
                            holder.button.visibility = View.GONE
                            holder.title.text = allegato.stato
                            allegato.data?.let { data ->
                                try {
                                    // The string passes through fixTimeZone before parsing; if
                                    // this pattern throws, the catch retries the same string with
                                    // milliseconds.
                                    dateParser.parse(data.fixTimeZone())?.let{ date ->
                                        holder.day.text = DateFormat.format("dd", date)
                                        holder.month.text = DateFormat.format("MMM", date)
                                        holder.year.text = DateFormat.format("yyyy", date)
                                    }
                                } catch (e: Exception) {
                                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault()).parse(data.fixTimeZone())?.let{ date ->
                                        holder.day.text = DateFormat.format("dd", date)
                                        holder.month.text = DateFormat.format("MMM", date)
                                        holder.year.text = DateFormat.format("yyyy", date)
                                    }
                                }

                            }
                        }
                        is DocumentoSinistro -> {
                            // Only document rows show the button, so only their taps reach
                            // onButtonClick.
                            holder.button.visibility = View.VISIBLE
                            holder.title.text = allegato.tipo
                            // Document and payment dates are parsed as given, without fixTimeZone
                            // or the millisecond fallback.
                            allegato.data?.let { data ->
                                dateParser.parse(data)?.let{ date ->
                                    holder.day.text = DateFormat.format("dd", date)
                                    holder.month.text = DateFormat.format("MMM", date)
                                    holder.year.text = DateFormat.format("yyyy", date)
                                }
                            }
                        }
                        is Versamento -> {
                            format.currency = currency
                            format.minimumFractionDigits = 2
                            format.maximumFractionDigits = 2
                            allegato.data?.let { data ->
                                dateParser.parse(data)?.let{ date ->
                                    holder.day.text = DateFormat.format("dd", date)
                                    holder.month.text = DateFormat.format("MMM", date)
                                    holder.year.text = DateFormat.format("yyyy", date)
                                }
                            }
                            holder.button.visibility = View.GONE
                            // The label is the formatted amount and the payment mode on separate
                            // lines, and either part is skipped when null; e.g. importo 12.5 with
                            // a mode set gives the amount with two decimals, a line break, then
                            // the mode.
                            var label = ""
                            allegato.importo?.let {
                                label += format.format(it)
                            }
                            allegato.modalita?.let {
                                // The break is added only after an amount, so a mode alone has no
                                // leading blank line.
                                if (!label.isBlank()) label += "\n"
                                label += it
                            }
                            holder.title.text = label
                        }
                    }
                }
            }
        }
    }

    // total number of rows
    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses the same layout, whatever the element type.
        return RowType.ITEM.value
    }

    // stores and recycles views as they are scrolled off screen
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var day: TextView = itemView.findViewById(R.id.day)
        var month: TextView = itemView.findViewById(R.id.month)
        var year: TextView = itemView.findViewById(R.id.year)
        var title: TextView = itemView.findViewById(R.id.title)
        var button: ImageView = itemView.findViewById(R.id.button)

        init {
            button.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // Only taps on the button are forwarded; adapterPosition can be
            // RecyclerView.NO_POSITION while the row is being removed.
            if (itemClickListener != null && view == button) itemClickListener?.onButtonClick(view, adapterPosition)
        }
    }

    fun getItem(position: Int) {
        items?.get(position)
    }

    // allows clicks events to be caught
    fun setClickListener(listener: ItemClickListener) {
        this.itemClickListener = listener
    }

    // callback for clicks on the row button
    interface ItemClickListener {
        fun onButtonClick(view: View, position: Int)
    }

    fun setItems(items: List<Any>?) {
        // Redraws every row after the list is replaced; a null list empties the adapter.
        this.items = items
        notifyDataSetChanged()
    }

}
