/*
 * Shows a fixed menu of three rows, each with a title string and icon chosen by position. Row taps
 * go to the ItemClickListener set through setClickListener. The adapter holds no data: the host
 * maps the reported position back to an action. The row order here must therefore match the host's
 * click handling.
 */
package it.zennenor.myecomap.android.sections.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import it.zennenor.myecomap.android.R

class DatiRivenditaAdapter internal constructor(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class RowType(val value: Int) {
        ITEM(0),
    }

    private val context = context

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.cell_editdata_item, parent, false)
        return ItemViewHolder(view)

    }

    override fun getItemCount(): Int {
        // Always three rows, matching the three cases bound in onBindViewHolder. Adding a row
        // needs a new case there and in the host's click handling.
        return 3
    }

    override fun getItemViewType(position: Int): Int {
        return RowType.ITEM.value
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is ItemViewHolder) {
            // Each of positions 0, 1 and 2 sets both the title and the icon, so a recycled row
            // never keeps the previous row's content.
            when (position) {
                0 -> {
                    holder.title.text = context.resources.getString(R.string.rivendita_modifica_dati)
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_profile_rivendita))
                }
                1 -> {
                    holder.title.text = context.resources.getString(R.string.rivendita_modifica_fatturazione)
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_profile_invoice))
                }
                2 -> {
                    holder.title.text = context.resources.getString(R.string.rivendita_cambia_rivendita)
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_profile_switchrivendita))
                }
            }
        }
    }


    // stores and recycles views as they are scrolled off screen
    inner class ItemViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var title: TextView
        var icon: ImageView

        init {
            title = itemView.findViewById(R.id.title)
            icon = itemView.findViewById(R.id.icon)
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // Sends adapterPosition, the row's current index, which the host reads as 0, 1 or 2.
            if (itemClickListener != null) itemClickListener!!.onItemClick(view, adapterPosition)
        }
    }


    // allows clicks events to be caught
    fun setClickListener(listener: ItemClickListener) {
        this.itemClickListener = listener
    }

    // the host fragment implements this method to respond to click events
    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    var itemClickListener: ItemClickListener? = null


}
