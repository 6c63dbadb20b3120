/*
 * Shows a RecyclerView list built from a Section and a list of AssistitoAssistenzaSanitaria.
 * Position 0 holds the section description, position 1 a header, and each later position one item.
 * setItems supplies the list and refreshes the view. getItemCount and getItemViewType derive this
 * layout from position, and onCreateViewHolder and onBindViewHolder inflate and fill the matching
 * holder. Clicks on description and item rows go to itemClickListener with the adapter position,
 * and getItem turns that position into a list entry by subtracting 2.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.content.ContextCompat

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.AssistitoAssistenzaSanitaria
import it.norrezo.android.appengine.library.configuration.Section

class AssistenzaSanitariaAdapter(context: Context, section: Section?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context
    private var section: Section?
    var itemClickListener: ItemClickListener? = null
    /**
     * Null until setItems is called; getItemCount treats null and empty the same way.
     */
    private var items: List<AssistitoAssistenzaSanitaria>? = null

    /**
     * These values double as the view type ints that getItemViewType returns and that
     * onCreateViewHolder compares against.
     */
    enum class RowType(val value: Int) {
        DESCRIPTION(0),
        HEADER(1),
        ITEM(2),
    }

    // allows clicks events to be caught
    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    // MARK: - public
    // returns the item shown at the given adapter position
    fun getItem(position: Int): AssistitoAssistenzaSanitaria? {
        // Item rows start after the description and header rows, so adapter position 2 maps to
        // list index 0 and position 4 maps to index 2.
        return items?.get(position - 2)
    }

    // total number of rows
    override fun getItemCount(): Int {
       // With three items this gives 5 rows. With a null or empty list only the description row at
       // position 0 is shown, so no header appears.
       return if (!items.isNullOrEmpty()) items!!.count() + 2 else 1
    }

    // logic that defines which row type to display
    override fun getItemViewType(position: Int): Int {
        // The type depends on the position alone, never on the data.
        return when (position) {
            0 -> RowType.DESCRIPTION.value
            1 -> RowType.HEADER.value
            else -> RowType.ITEM.value
        }
    }

    // binds the data to the item
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DescriptionViewHolder) {
            holder.text.text = section?.description
        } else if (holder is ItemViewHolder) {
            val item = items?.get(position - 2)
            val ruolo = item?.ruolo

            // The non-titolare defaults are set on every bind because holders are recycled.
            // Without this, a view last styled as titolare would keep its icon, background,
            // visible arrow and text colour.
            holder.icon.setImageDrawable(context.getDrawable(R.drawable.icon_assistito_nontitolare))
            holder.background.setBackground(context.getDrawable(R.drawable.cell_assistenzasanitaria_background2))
            holder.arrow.visibility = View.GONE
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.assistenzasanitaria_nontitolare))

            // The arrow is tinted with the titolare colour on every bind, but it only becomes
            // visible in the branch below.
            DrawableCompat.wrap(holder.arrow.drawable).setTint(ContextCompat.getColor(context, R.color.assistenzasanitaria_titolare))

            // Only an exact, case-sensitive match of the role string switches the row to titolare
            // styling; a null role keeps the defaults.
            if ((ruolo != null) and (ruolo == "Titolare di Rivendita")) {
                holder.icon.setImageDrawable(context.getDrawable(R.drawable.icon_assistito_titolare))
                holder.background.setBackground(context.getDrawable(R.drawable.cell_assistenzasanitaria_background1))
                holder.arrow.visibility = View.VISIBLE
                holder.name.setTextColor(ContextCompat.getColor(context, R.color.assistenzasanitaria_titolare))
            }


            // Name and role are set whatever the styling, so a null item leaves both texts null.
            holder.name.text = item?.nominativo
            holder.role.text = item?.ruolo
        }
    }

    // inflates the cell layout
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(context)

        // Any type other than DESCRIPTION or HEADER falls through to the item layout.
        return if (viewType == RowType.DESCRIPTION.value) {
            val view: View = inflater.inflate(R.layout.cell_assistenzasanitaria_description, parent, false)
            DescriptionViewHolder(view)
        } else if (viewType == RowType.HEADER.value) {
            val view: View = inflater.inflate(R.layout.cell_assistenzasanitaria_header, parent, false)
            HeaderViewHolder(view)
        } else {
            val view: View = inflater.inflate(R.layout.cell_assistenzasanitaria_assistito, parent, false)
            ItemViewHolder(view)
        }
    }

    // stores and recycles views as they are scrolled off screen
    inner class DescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var text: TextView

        init {
            text = itemView.findViewById(R.id.text)
            itemView.setOnClickListener(this)
        }

        /**
         * The raw adapter position is passed on, so for item rows the receiver uses getItem to
         * turn it into a list entry.
         */
        override fun onClick(view: View) {
            if (this@AssistenzaSanitariaAdapter.itemClickListener != null) {
                this@AssistenzaSanitariaAdapter.itemClickListener!!.onItemClick(view, adapterPosition)
            }
        }
    }

    /**
     * The header row uses a static layout: nothing is bound to it and it takes no clicks.
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var icon: ImageView
        var arrow: ImageView
        var name: TextView
        var role : TextView
        var background: ConstraintLayout

        init {
            icon = itemView.findViewById(R.id.icon)
            arrow = itemView.findViewById(R.id.arrow)
            name = itemView.findViewById(R.id.name)
            role = itemView.findViewById(R.id.role)
            background = itemView.findViewById(R.id.background)
            itemView.setOnClickListener(this)
        }

         override fun onClick(view: View) {
                if (this@AssistenzaSanitariaAdapter.itemClickListener != null) {
                    this@AssistenzaSanitariaAdapter.itemClickListener!!.onItemClick(view, adapterPosition)
                }
            }
    }

    fun setClickListener(listener: ItemClickListener) {
        this.itemClickListener = listener
    }

    /**
     * Replacing the list and calling notifyDataSetChanged rebinds every row, including the
     * description and header. Passing null or an empty list leaves only the description row.
     */
    fun setItems(items: List<AssistitoAssistenzaSanitaria>?) {
        this.items = items
        this.notifyDataSetChanged()
    }

    // MARK: - initialization
    init {
        // The stored context inflates layouts and loads drawables and colours, and the section
        // supplies the description text in onBindViewHolder.
        this.context = context
        this.section = section
}
}
