/*
 * Shows Servizio records as rows with a description and an end date. setItems swaps the whole
 * nullable list and redraws every row. getItemCount and getItem read the same list. Binding parses
 * dataFine and displays it as a long, localized date.
 */
package it.zennenor.myecomap.android.sections.pagamenti

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Servizio
import it.norrezo.android.appengine.library.common.fixTimeZone
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class ScadenzeAdapter(private val context: Context) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * This parser is reused for every bound row. It expects seconds followed directly by a zone
   * offset, with no fractional seconds.
   */
  private val dateParser =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
  /**
   * Stays null until setItems is called; a null list gives zero rows.
   */
  private var items: List<Servizio>? = null

  override fun getItemCount(): Int {
    return items?.size ?: 0
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(context)
    val view = inflater.inflate(R.layout.cell_scadenza_item, parent, false)
    return ItemViewHolder(view)
  }

  /**
   * There is only one row type, so onCreateViewHolder ignores viewType.
   */
  override fun getItemViewType(position: Int): Int {
    return RowType.ITEM.value
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is ItemViewHolder) {
      val servizio = items?.get(position)
      // Holders are recycled, so the title and date are cleared before binding. This stops a row
      // with no Servizio or no date from showing the previous row's text.
      holder.title.text = ""
      holder.date.text = ""
      if (servizio != null) {
        holder.title.text = servizio.descrizione
        val dataFine = servizio.dataFine
        if (dataFine != null) {
          // Fall back to a format with milliseconds when the plain one does not match
          val newDate: Date? =
            try {
              dateParser.parse(dataFine.fixTimeZone())
            } catch (e: Exception) {
              // Used when the seconds carry a fraction such as ".123", which the shared parser
              // rejects.
              val millisDateParser =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault())
              millisDateParser.parse(dataFine.fixTimeZone())
            }
          if (newDate != null) {
            // Uses the default locale, so the same date reads differently in each language.
            val strDate = DateFormat.getDateInstance(DateFormat.LONG).format(newDate)
            holder.date.text = strDate
          }
        }
      }
    }
  }

  fun setItems(items: List<Servizio>?) {
    this.items = items
    notifyDataSetChanged()
  }

  /**
   * Returns null when no list is set. A position outside the list makes List.get throw.
   */
  fun getItem(position: Int): Servizio? {
    return items?.get(position)
  }

  internal enum class RowType(val value: Int) {
    ITEM(0)
  }

  inner class ItemViewHolder internal constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    /**
     * title uses the library's R and date uses the app's R, so the layout must contain both ids.
     */
    var title: TextView = itemView.findViewById(it.norrezo.android.appengine.library.R.id.title)
    var date: TextView = itemView.findViewById(R.id.date)
  }
}
