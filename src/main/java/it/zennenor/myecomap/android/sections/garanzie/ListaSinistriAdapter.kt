/*
 * Shows a list of Sinistro records as RecyclerView rows. Each row has a coloured status badge, an
 * opening date, a title from tipo, and a liquidated amount formatted in euros. setItems replaces
 * the whole list and redraws every row. expandItemAtPosition keeps at most one row expanded, and
 * onBindViewHolder shows that row with visible events and documents buttons and a down arrow. Each
 * row holder forwards taps on the row or its two buttons to the ItemClickListener, along with the
 * adapter position. The date parser and the currency format are single instances shared by every
 * bind call.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Sinistro
import it.norrezo.android.appengine.library.common.fixTimeZone
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Locale

class ListaSinistriAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  enum class RowType(val value: Int) {
    ITEM(0)
  }

  /**
   * A null list is treated as empty by getItemCount.
   */
  private var items: List<Sinistro>? = null

  var itemClickListener: ItemClickListener? = null
  /**
   * Holds the position of the one expanded row, or -1 when no row is expanded.
   */
  private var expandedItem = -1
  /**
   * This pattern expects a timestamp with a zone offset and no fractional seconds. Strings with
   * milliseconds fail here and are handled in the catch block of onBindViewHolder.
   */
  private val dateParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
  private var format: NumberFormat = NumberFormat.getCurrencyInstance()
  private var currency: Currency = Currency.getInstance("EUR")

  fun setItems(items: List<Sinistro>?) {
    this.items = items
    notifyDataSetChanged()
  }

  /**
   * Calling this on the expanded row collapses it, and calling it on any other row moves the
   * expansion there. Example: with row 2 expanded, calling it for 5 refreshes rows 2 and 5 and
   * leaves 5 expanded. Calling it for 5 again sets -1, so only row 5 is refreshed, through
   * previous.
   */
  fun expandItemAtPosition(position: Int) {
    val previous = expandedItem
    expandedItem = when {
      previous < 0 -> position
      previous == position -> {
        -1
      }
      else -> {
        position
      }
    }
    if (previous >= 0) {
      notifyItemChanged(previous)
    }
    if (expandedItem >= 0) {
      notifyItemChanged(expandedItem)
    }
  }

  fun getItem(position: Int) {
    this.items?. let {
      this.items?.get(position)
    }
  }

  override fun getItemCount(): Int {
    this.items?. let {
      return this.items!!.size
    }
    return 0
  }

  override fun getItemViewType(position: Int): Int {
    return RowType.ITEM.value
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(context)
      .inflate(R.layout.cell_sinistri_item, parent, false)
    return ItemViewHolder(view)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is ItemViewHolder) {
      // Holders are recycled, so every field is reset first. Without this, an item with a null
      // stato or dataApertura would show text left over from an earlier item.
      holder.date.text = ""
      holder.title.text = ""
      holder.amount.text = ""
      holder.status.text = ""
      holder.statusContainer.background = context.getDrawable(R.drawable.cell_status_gray)

      this.items?.get(position)?. let {
        // The shared formatter is reconfigured on each bind so that it always prints euros with
        // exactly two decimals. For example, 12.5 is shown with the digits 12.50 in the device
        // locale's currency style.
        this.format.currency = this.currency
        this.format.minimumFractionDigits = 2
        this.format.maximumFractionDigits = 2

        // Only these three status codes set text and a colour. Any other value keeps the empty
        // text and the gray badge set above.
        it.stato?. let { stato ->
          if (stato == "INATTESA") {
            holder.status.text = this.context.getText(R.string.in_attesa)
            holder.statusContainer.background = this.context
              .getDrawable(R.drawable.cell_status_yellow)
          } else {
            if (stato == "RIFIUTATO") {
              holder.status.text = this.context.getText(R.string.rifiutato)
              holder.statusContainer.background = this.context
                .getDrawable(R.drawable.cell_status_red)
            } else {
              if (stato == "LIQUIDATO") {
                holder.status.text = this.context.getText(R.string.liquidato)
                holder.statusContainer.background = this.context
                  .getDrawable(R.drawable.cell_status_green)
              }
            }
          }
        } // End it.stato let

        it.dataApertura?. let {
          try {
            // When parsing succeeds, the date is shown in the locale's long date style. When it
            // throws, the catch block retries with a pattern that includes milliseconds.
            this.dateParser.parse(it.fixTimeZone())?.let { date ->
              holder.date.text = DateFormat.getDateInstance(DateFormat.LONG).format(date)
            }
          } catch (e: Exception) {
            // Fallback for dates carrying milliseconds
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault())
              .parse(it.fixTimeZone())?.let { date ->
                holder.date.text = DateFormat.getDateInstance(DateFormat.LONG).format(date)
              }
          }
        } // End it.dataApertura let
        holder.title.text = it.tipo
        holder.eventsButton.text = context.getString(R.string.eventi)
        holder.documentsButton.text = context.getString(R.string.documenti)
        // The formatted amount is inserted into the importo_liquidato string resource as its
        // format argument.
        holder.amount.text = context.getString(R.string.importo_liquidato,
          this.format.format(it.importoLiquidato))

        // This comparison against expandedItem is what turns the state set by expandItemAtPosition
        // into visible buttons and the arrow direction.
        if (expandedItem == position) {
          holder.eventsButton.visibility = View.VISIBLE
          holder.documentsButton.visibility = View.VISIBLE
          holder.arrow.setImageDrawable(context
            .getResources().getDrawable(R.drawable.icon_section_arrow_down, null))
        } else {
          holder.eventsButton.visibility = View.GONE
          holder.documentsButton.visibility = View.GONE
          holder.arrow.setImageDrawable(context
            .getResources().getDrawable(R.drawable.icon_section_arrow_right, null))
        }
      } // End Item let
    }
  }

  fun setClickListener(listener: ItemClickListener) {
    this.itemClickListener = listener
  }

  interface ItemClickListener {

    fun onEventsButtonClick(view: View?, position: Int)

    fun onDocumentsButtonClick(view: View?, position: Int)

    fun onItemClick(view: View?, position: Int)
  }

  inner class ItemViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    var statusContainer: ConstraintLayout
    var status: TextView
    var date: TextView
    var title: TextView
    var amount: TextView
    var eventsButton: Button
    var documentsButton: Button
    var arrow: ImageView

    init {
      statusContainer = itemView.findViewById(R.id.status_container)
      status = itemView.findViewById(R.id.status)
      date = itemView.findViewById(R.id.date)
      title = itemView.findViewById(R.id.title)
      amount = itemView.findViewById(R.id.amount)
      eventsButton = itemView.findViewById(R.id.events_button)
      documentsButton = itemView.findViewById(R.id.documents_button)
      arrow = itemView.findViewById(R.id.arrow)

      // One listener, the holder itself, serves the row and both buttons, and onClick tells them
      // apart by view identity.
      itemView.setOnClickListener(this)
      eventsButton.setOnClickListener(this)
      documentsButton.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
      // Taps are ignored while no listener is set.
      itemClickListener?. let {
        if (view == eventsButton) {
          itemClickListener!!.onEventsButtonClick(view, adapterPosition)
        } else {
          if (view == documentsButton) {
            itemClickListener!!.onDocumentsButtonClick(view, adapterPosition)
          } else {
            // Any view other than the two buttons, that is the row itself, is reported as an item
            // click.
            itemClickListener!!.onItemClick(view, adapterPosition)
          }
        }
      }
    }
  }
}
