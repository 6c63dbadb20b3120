package it.zennenor.myecomap.android.sections.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.zennenor.myecomap.android.R

class ProfiloPersonaleAdapter(private val context: Context):
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * There is a single row type, so getItemViewType always returns 0 and every row uses
   * cell_editdata_item.
   */
  enum class RowType(val value: Int) {
    ITEM(0)
  }

  interface ItemClickListener {
    fun onItemClick(
      view: View?,
      position: Int,
    )
  }

  // implementazione del click listener
  var itemClickListener: ItemClickListener? = null

  /**
   * Viene chiamato per creare ogni view-holder che rappresenta una cell item nella lista.
   */
  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): RecyclerView.ViewHolder {
    val view =
      LayoutInflater.from(context).inflate(
        R.layout.cell_editdata_item,
        parent, false
      )
    return ItemViewHolder(view)
  }

  /**
   * Imposta il click listener
   */
  fun setClickListener(listener: ItemClickListener) {
    this.itemClickListener = listener
  }

  /**
   * Ritorna il numero di righe nell'adapter
   */
  override fun getItemCount(): Int {
    // The count is fixed at four. It must match the positions handled in onBindViewHolder and in
    // ProfiloPersonaleFragment.onItemClick.
    return 4
  }

  /**
   * Ritorna il tipo di view type da richiedere per questo item
   */
  override fun getItemViewType(position: Int): Int {

    return RowType.ITEM.value
  }

  /**
   * Chiamato dal recycle view per aggiungere il cell item per una determinata posizione.
   */
  override fun onBindViewHolder(
    holder: RecyclerView.ViewHolder,
    position: Int
  ) {

    if (holder is ItemViewHolder) {

      // Positions 0 to 3 set the title and icon. Any other position would leave a recycled view
      // showing its previous content.
      when (position) {
        0 -> {
          // modifica dati
          holder.title.text = context.resources.getString(R.string.personal_profile_modifica_dati)
          // Context.getDrawable needs API level 21 or later.
          holder.icon.setImageDrawable(context.getDrawable(R.drawable.icon_profile_edit))
        }
        1 -> {
          // password
          holder.title.text = context.resources.getString(R.string.personal_profile_cambia_password)
          holder.icon.setImageDrawable(context.getDrawable(R.drawable.icon_profile_password))
        }
        2 -> {
          // dati bancari
          holder.title.text = context.resources.getString(R.string.personal_profile_bank)
          holder.icon.setImageDrawable(context.getDrawable(R.drawable.icon_profile_bank))
        }
        3 -> {
          // preferenze privacy
          holder.title.text = context.resources.getString(R.string.personal_profile_privacy)
          holder.icon.setImageDrawable(context.getDrawable(R.drawable.icon_profile_privacy))
        }
      }
    }
  }

  /**
   * un view holder definito per ogni riga del recyclerview
   */
  inner class ItemViewHolder(
    itemView: View
  ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    var icon: ImageView
    var title: TextView

    init {
      // indica quando cliccare sul relativo primo componente in questa riga
      icon = itemView.findViewById(R.id.icon)
      title = itemView.findViewById(R.id.title)

      // The whole row is clickable. The listener is attached once per holder, not on every bind.
      itemView.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
      // The listener is read at click time, so it can be set after the holders exist.
      // adapterPosition may be RecyclerView.NO_POSITION (-1) while the layout is changing, and
      // that value is passed on unchanged.
      if (itemClickListener != null) itemClickListener!!.onItemClick(view, adapterPosition)
    }
  }
}
