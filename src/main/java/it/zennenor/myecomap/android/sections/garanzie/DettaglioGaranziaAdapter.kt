package it.zennenor.myecomap.android.sections.garanzie

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.sections.garanzie.DettaglioGaranziaFragment.TipoGaranziaAssicurativa
import it.norrezo.android.appengine.library.configuration.SectionItem

/**
 * Rows come from a SectionItem array. How many rows show, and which item each row reads, depends
 * on tipoGaranzia and isActive.
 */
class DettaglioGaranziaAdapter(private val context: Context, private val tipoGaranzia: DettaglioGaranziaFragment.TipoGaranziaAssicurativa):  RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    enum class RowType (val value: Int) {
        ITEM(0)
    }

    private var items : List<SectionItem>? = null
    private var isActive = false
    var itemClickListener: ItemClickListener? = null

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.cell_dettagliogaranzia_item, parent, false)
        return ItemViewHolder(view)
    }

    // binds the data to the row views
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is ItemViewHolder -> {

                var index = position
                holder.title.text = ""
                holder.subtitle.text = ""

                // when not active, the item at index 1 is skipped
                when (tipoGaranzia) {
                    TipoGaranziaAssicurativa.TABACCHERIA_PROTETTA,
                    TipoGaranziaAssicurativa.LOTTO -> {
                        // Positions from 1 on read the next index, so the hidden rows are item 1
                        // and the last one. Other types are never remapped, so their hidden rows
                        // are the trailing ones.
                        if (index >= 1 && !isActive) index += 1
                    }
                    else -> Unit
                }

                val item = items?.get(index)

                holder.title.text = item?.title ?: ""
                holder.subtitle.text = item?.subtitle ?: ""

                // item and icon must be non-null. Dots become underscores to form a drawable name,
                // for example "ic.home" to "ic_home". An unknown name gives id 0, and getDrawable
                // then throws Resources.NotFoundException.
                val drawableName = item!!.icon!!.replace(".", "_")
                val resourceId = context.resources.getIdentifier(drawableName, "drawable", context.packageName)
                holder.image.setImageDrawable(context.resources.getDrawable(resourceId, null))
            }
        }
    }

    // total number of rows
    override fun getItemCount(): Int {
        // When inactive, two rows are hidden for TABACCHERIA_PROTETTA, LOTTO, NOVENNALE,
        // UNA_TANTUM and PREVIDENZA_COMPLEMENTARE, and one for TEMPORANEA_CASO_MORTE. For example,
        // 6 LOTTO items give 4 rows. The array must hold at least the hidden count, and null items
        // give 0 rows.
        var count: Int
        when (tipoGaranzia) {
            TipoGaranziaAssicurativa.TABACCHERIA_PROTETTA,
            TipoGaranziaAssicurativa.LOTTO,
            TipoGaranziaAssicurativa.NOVENNALE,
            TipoGaranziaAssicurativa.UNA_TANTUM -> {
                count = items?.size ?: return 0
                if (!isActive) count -= 2
            }
            TipoGaranziaAssicurativa.TEMPORANEA_CASO_MORTE -> {
                count = items?.size ?: return 0
                if (!isActive) count -= 1
            }
            TipoGaranziaAssicurativa.PREVIDENZA_COMPLEMENTARE -> {
                count = items?.size ?: return 0
                if (!isActive) count -= 2
            }
            else -> {
                // Other types show every item; null items give 0 rows.
                count = items?.size ?: return 0
            }
        }
        return count
    }

    override fun getItemViewType(position: Int): Int {
        return RowType.ITEM.value
    }

    // stores and recycles views as they are scrolled off screen
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var title: TextView = itemView.findViewById(R.id.title)
        var subtitle: TextView = itemView.findViewById(R.id.subtitle)
        var image: ImageView = itemView.findViewById(R.id.image)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // Reports the adapter position, not the remapped index. For inactive
            // TABACCHERIA_PROTETTA and LOTTO, row n from 1 on shows item n + 1.
            if (itemClickListener != null) itemClickListener?.onItemClick(view, adapterPosition)
        }
    }

    fun getItem(position: Int) {
        items?.get(position)
    }

    // allows clicks events to be caught
    fun setClickListener(listener: ItemClickListener) {
        this.itemClickListener = listener
    }

    // callback for clicks on a row
    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * Items and the active flag are set together before one refresh, so count and mapping agree.
     */
    fun setItems(items: List<SectionItem>?, active: Boolean) {
        this.items = items
        this.isActive = active
        notifyDataSetChanged()
    }

}
