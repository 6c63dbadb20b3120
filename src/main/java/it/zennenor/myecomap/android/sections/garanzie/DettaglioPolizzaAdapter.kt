/*
 * Shows a list of text pairs as RecyclerView rows, with one header row in front. setItems stores
 * the list and redraws everything. The row count, the view types and the binding all come from
 * that list, where the list index is the adapter position minus one because position 0 is the
 * header.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.zennenor.myecomap.android.R

class DettaglioPolizzaAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  private var items: List<Pair<String, String>>? = null

  override fun getItemCount(): Int {
    val items = items
    // One extra row for the header, shown only when there are items.
    return if (!items.isNullOrEmpty()) items.size + 1 else 0
  }

  override fun getItemViewType(position: Int): Int {
    // Only position 0 is a header. With three items, positions 1 to 3 are item rows showing list
    // indexes 0 to 2.
    return if (position == 0) RowType.HEADER.value else RowType.ITEM.value
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is ItemViewHolder) {
      with(holder) {
        // The image shows only on the first item row, position 1. Its visibility is set on every
        // bind because recycled holders keep their old visibility.
        image.visibility = if (position - 1 == 0) View.VISIBLE else View.GONE
        items?.get(position - 1)?.let {
          first.text = it.first
          second.text = it.second
        }
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return with(LayoutInflater.from(context)) {
      if (viewType == RowType.HEADER.value) {
        HeaderViewHolder(inflate(R.layout.cell_dettagliopolizza_header, parent, false))
      } else {
        ItemViewHolder(inflate(R.layout.cell_dettagliopolizza_item, parent, false))
      }
    }
  }

  fun setItems(items: List<Pair<String, String>>) {
    this.items = items
    notifyDataSetChanged()
  }

  enum class RowType(val value: Int) {
    HEADER(0),
    ITEM(1)
  }

  inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var image: ImageView = itemView.findViewById(R.id.image)
    var first: TextView = itemView.findViewById(R.id.first)
    var second: TextView = itemView.findViewById(R.id.second)
  }

  inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
