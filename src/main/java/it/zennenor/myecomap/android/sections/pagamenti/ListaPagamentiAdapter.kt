/*
 * Drives a RecyclerView list of payment documents for one payment type fixed at construction:
 * invoices and credit notes use one row layout, and payment slips (Bollettino) use another. At
 * most one row is expanded at a time. expandItemAtPosition toggles that position and refreshes the
 * old and new rows. For slip rows, the instalment list (Rata) shows a loader until
 * populateFilesListAtPosition supplies it for that same position. onBindViewHolder resets each
 * recycled row, then fills status, title, bold-highlighted totals and buttons from the item.
 * Clicks flow from the view holders to the ItemClickListener, and setItems replaces the data and
 * collapses any expanded row.
 */
package it.zennenor.myecomap.android.sections.pagamenti

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.CustomTypefaceSpan
import it.zennenor.myecomap.android.model.Bollettino
import it.zennenor.myecomap.android.model.Fattura
import it.zennenor.myecomap.android.model.Rata
import it.norrezo.android.appengine.library.common.fixTimeZone

import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Locale

/**
 * tipoPagamento decides the layout of every row and which model class each item is cast to, so the
 * list passed to setItems must hold objects of the matching class.
 */
class ListaPagamentiAdapter(private val context: Context, private val tipoPagamento: ListaPagamentiFragment.TipoPagamento) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Elements are typed Any and cast with as? during bind; an element of another class, or null,
     * leaves its row in the blank reset state.
     */
    private var items: List<Any>? = null
    /**
     * Parses instalment due dates that have seconds and a zone offset but no milliseconds. Strings
     * with milliseconds make parse throw, and the bind code then retries with a second pattern.
     */
    private val dateParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
    /**
     * Shared by every bind and mutated in place: currency and fraction digits are reassigned
     * before each use, and the rest follows the default locale.
     */
    private var format: NumberFormat = NumberFormat.getCurrencyInstance()
    var itemClickListener: ItemClickListener? = null
    /**
     * Applied to format on every expanded bind, so all amounts are shown in euros whatever the
     * device locale's currency.
     */
    private var currency: Currency = Currency.getInstance("EUR")
    // position of the expanded row, -1 if none
    private var expandedItem = -1
    /**
     * Instalments for the expanded row only, not keyed by position; null means "not loaded yet"
     * and makes the expanded slip row show its loader.
     */
    private var files: List<Rata>? = null

    /**
     * The numeric value is what getItemViewType returns and what onCreateViewHolder compares
     * against.
     */
    enum class RowType(val value: Int) {
        ITEM(0),
        BOLLETTINO(1)
    }

    /**
     * Depends only on tipoPagamento and ignores position, so every row of one adapter has the same
     * view type.
     */
    override fun getItemViewType(position: Int): Int {

        return when(tipoPagamento) {
            ListaPagamentiFragment.TipoPagamento.BOLLETTINO -> {
                RowType.BOLLETTINO.value
            }
            else -> {
                RowType.ITEM.value
            }
        }
    }

    fun getExpandedItem(): Int {
        return expandedItem
    }

    /**
     * Toggles expansion. With 3 expanded, tapping 3 sets -1 and refreshes row 3. Tapping 5 sets 5
     * and refreshes rows 3 and 5. files is replaced on every call, so the default null puts a
     * newly opened slip row into the loader state.
     */
    fun expandItemAtPosition(position: Int, files : List<Rata>? = null) {
        val previousExpanded = expandedItem
        this.files = files
        expandedItem = if (previousExpanded >= 0 && previousExpanded == position) {
            -1
        } else {
            position
        }
        // The previous row must be rebound so it draws collapsed; only the changed rows are
        // notified, not the whole list.
        if (previousExpanded >= 0) {
            notifyItemChanged(previousExpanded)
        }
        if (expandedItem >= 0) {
            notifyItemChanged(expandedItem)
        }
    }

    /**
     * Delivers instalments loaded later. They are applied only if that position is still the
     * expanded one, so a result that arrives after the user has moved on is dropped instead of
     * showing under another row.
     */
    fun populateFilesListAtPosition(position: Int, files : List<Rata>? = null) {
        if (expandedItem == position) {
            this.files = files
            notifyItemChanged(position)
        }
    }

    // binds the data to the ViewHolders
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The holder class follows the view type chosen in onCreateViewHolder.
        when(holder){
            is ItemViewHolder -> {

                // Holders are recycled, so every field is cleared first; otherwise a row whose
                // item lacks a value would keep the previous item's text and colour.
                holder.title.text = ""
                holder.amount.text = ""
                holder.status.text = ""
                holder.statusContainer.background = context.getDrawable(R.drawable.cell_status_gray)
                when(tipoPagamento) {
                    ListaPagamentiFragment.TipoPagamento.FATTURA,
                    ListaPagamentiFragment.TipoPagamento.NOTADICREDITO -> {
                        // as? yields null for a wrong class, and then the row stays in its reset
                        // state.
                        val item: Fattura? = items?.get(position) as? Fattura
                        item?.let {

                            // Status text and yellow background appear only when the invoice has a
                            // number; without one the gray reset is kept.
                            item.numero?.let { numero ->
                                holder.status.text = context.getString(R.string.fattura_numero, numero)
                                holder.statusContainer.background = context.getDrawable(R.drawable.cell_status_yellow)
                            }
                            holder.title.text = it.causale

                            // Expanded rows show the formatted total, a down arrow and both
                            // buttons; collapsed rows hide them.
                            if (expandedItem == position) {
                                // Reset every time because format is shared and the slip branch
                                // sets it too.
                                format.currency = currency
                                format.minimumFractionDigits = 2
                                format.maximumFractionDigits = 2

                                // The total is formatted with exactly two decimals, so 12.5
                                // becomes an amount ending in 12.50 in the currency style of the
                                // default locale.
                                format.format(it.totale)?.let {totale ->
                                    val totaleFullString: String = context.getString(R.string.fattura_totale, totale)
                                    val spannable = SpannableStringBuilder(totaleFullString)
                                    val semibold: Typeface? = ResourcesCompat.getFont(context, R.font.poppins_bold)

                                    // The formatted amount is located inside the localized
                                    // sentence, and only that range gets the bold font span.
                                    val starTotale = totaleFullString.indexOf(totale)
                                    spannable.setSpan(
                                        CustomTypefaceSpan("", semibold),
                                        starTotale,
                                        starTotale + totale.length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                    holder.amount.text = spannable
                                }
                                holder.amount.visibility = View.VISIBLE
                                holder.arrow.setImageDrawable(
                                    context.resources.getDrawable(
                                        R.drawable.icon_section_arrow_down,
                                        null
                                    )
                                )
                                holder.downloadButton.visibility = View.VISIBLE
                                holder.comunicazioneButton.visibility = View.VISIBLE
                            }
                            else {
                                // Clearing the text as well as hiding it keeps a stale amount from
                                // reappearing if visibility is later changed.
                                holder.amount.text = ""
                                holder.amount.visibility = View.GONE
                                holder.arrow.setImageDrawable(
                                    context.resources.getDrawable(
                                        R.drawable.icon_section_arrow_right,
                                        null
                                    )
                                )
                                holder.downloadButton.visibility = View.GONE
                                holder.comunicazioneButton.visibility = View.GONE
                            }
                            // Button state depends on whether a PDF value is present, independent
                            // of expansion. getColor with a theme argument exists only from API 23
                            // (M), hence the version split.
                            if (!it.pdf.isNullOrEmpty()) {
                                holder.downloadButton.isEnabled = true
                                holder.downloadButton.setBackgroundColor(
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context.resources.getColor(
                                        R.color.color_accent,
                                        null
                                    ) else context.resources.getColor(R.color.color_accent)
                                )
                                holder.downloadButton.setTextColor(Color.WHITE)
                            } else {
                                holder.downloadButton.isEnabled = false
                                holder.downloadButton.setBackgroundColor(Color.parseColor("#BDBDBD"))
                                holder.downloadButton.setTextColor(Color.parseColor("#DEDEDE"))
                            }

                            // Same rule for the letter button, driven by pdfLettera.
                            if (!it.pdfLettera.isNullOrEmpty()) {
                                holder.comunicazioneButton.isEnabled = true
                                holder.comunicazioneButton.setBackgroundColor(
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context.resources.getColor(
                                        R.color.color_accent,
                                        null
                                    ) else context.resources.getColor(R.color.color_accent)
                                )
                                holder.comunicazioneButton.setTextColor(Color.WHITE)
                            } else {
                                holder.comunicazioneButton.isEnabled = false
                                holder.comunicazioneButton.setBackgroundColor(Color.parseColor("#BDBDBD"))
                                holder.comunicazioneButton.setTextColor(Color.parseColor("#DEDEDE"))
                            }
                        }
                    }
                    else -> {
                    }
                }
            }

            is BollettinoViewHolder -> {
                holder.title.text = ""
                holder.amount.text = ""
                holder.status.text = ""
                holder.statusContainer.background = context.getDrawable(R.drawable.cell_status_gray)
                when(tipoPagamento) {
                    ListaPagamentiFragment.TipoPagamento.BOLLETTINO -> {
                        // Slip rows cast to Bollettino; any other class leaves the reset row.
                        val item: Bollettino? = items?.get(position) as? Bollettino
                        item?.let {
                            // Matches the exact strings. Any other non-null value shows "not paid"
                            // in red, and null keeps the gray reset with empty status.
                            it.pagato?.let { pagato ->
                                when(pagato) {
                                    "SI" -> {
                                        holder.status.text = context.getText(R.string.pagato)
                                        holder.statusContainer.background = context.getDrawable(R.drawable.cell_status_green)
                                    }
                                    "IN CORSO DI PAGAMENTO" -> {
                                        holder.status.text = context.getText(R.string.in_corso_di_pagamento)
                                        holder.statusContainer.background = context.getDrawable(R.drawable.cell_status_yellow)
                                    }
                                    "EMESSA NOTA DI CREDITO" -> {
                                        holder.status.text = context.getText(R.string.emessa_nota_di_credito)
                                        holder.statusContainer.background = context.getDrawable(R.drawable.cell_status_gray)
                                    }
                                    else -> {
                                        holder.status.text = context.getText(R.string.non_pagato)
                                        holder.statusContainer.background = context.getDrawable(R.drawable.cell_status_red)
                                    }
                                }
                            }
                            holder.title.text = it.tipo

                            if (expandedItem == position) {
                                format.currency = currency
                                format.minimumFractionDigits = 2
                                format.maximumFractionDigits = 2

                                // All three amounts use the same two-decimal EUR formatting.
                                val totale = format.format(it.totale)
                                val importo = format.format(it.importoPagato)
                                val rimanente = format.format(it.totaleRimanente)

                                // The summary is built only when all three formatted values are
                                // non-null; otherwise the amount text stays empty.
                                if (totale != null && importo != null && rimanente != null) {
                                    val bollettinoFullString: String = context.getString(
                                        R.string.bollettino_summary,
                                        totale,
                                        importo,
                                        rimanente
                                    )
                                    val spannable = SpannableStringBuilder(bollettinoFullString)
                                    val semibold: Typeface? = ResourcesCompat.getFont(context, R.font.poppins_bold)

                                    // Each search starts after the previous match, so equal
                                    // amounts each get their own span. Example: totale and
                                    // rimanente are both 50.00 when nothing is paid; searching
                                    // from the start for rimanente would bold the first 50.00
                                    // again. This relies on the string resource placing the
                                    // amounts in this order.
                                    var start = bollettinoFullString.indexOf(totale)
                                    spannable.setSpan(
                                        CustomTypefaceSpan("", semibold),
                                        start,
                                        start + totale.length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                    start = bollettinoFullString.indexOf(importo, start + totale.length)
                                    spannable.setSpan(
                                        CustomTypefaceSpan("", semibold),
                                        start,
                                        start + importo.length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                    start = bollettinoFullString.indexOf(rimanente, start + importo.length)
                                    spannable.setSpan(
                                        CustomTypefaceSpan("", semibold),
                                        start,
                                        start + rimanente.length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )

                                    holder.amount.text = spannable
                                }
                                holder.amount.visibility = View.VISIBLE
                                holder.arrow.setImageDrawable(
                                    context.resources.getDrawable(
                                        R.drawable.icon_section_arrow_down,
                                        null
                                    )
                                )
                                // Show loader as default
                                if (files == null) {
                                    // Drops instalment cells left over from the item this holder
                                    // showed before.
                                    holder.stack.removeAllViews()
                                    holder.progress.visibility = View.VISIBLE
                                    holder.stack.visibility = View.GONE
                                }
                                else {
                                    // Instalments are known (possibly an empty list), so the
                                    // loader is replaced by the stack of cells.
                                    holder.progress.visibility = View.GONE
                                    holder.stack.visibility = View.VISIBLE
                                    holder.stack.removeAllViews()
                                    // One cell per instalment, rebuilt on every bind of the
                                    // expanded row.
                                    for (file in files!!) {
                                        // Inflated without a parent, so layout attributes on the
                                        // cell's root element are not applied; addView later uses
                                        // the stack's default layout params.
                                        val view: View = LayoutInflater.from(context).inflate(R.layout.cell_bollettino_file, null)
                                        // Gives each added cell its own id instead of the one
                                        // shared by the inflated layout.
                                        view.id = View.generateViewId()
                                        // With no due date the date TextView keeps whatever the
                                        // cell layout defines.
                                        file.scadenza?.let { scadenza ->
                                            try {
                                                // The string first goes through fixTimeZone and is
                                                // parsed without milliseconds; a ParseException
                                                // moves to the catch, which retries with
                                                // milliseconds.
                                                val date = dateParser.parse(scadenza.fixTimeZone())
                                                if (date != null) {
                                                    val fileDate =
                                                        DateFormat.getDateInstance(DateFormat.SHORT).format(date)
                                                    view.findViewById<TextView>(R.id.date).text = fileDate
                                                }
                                            } catch (e: Exception) {
                                                // Fallback pattern identical to dateParser except
                                                // for the .SSS milliseconds part.
                                                val otherFormat = SimpleDateFormat(
                                                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ",
                                                    Locale.getDefault()
                                                )
                                                val date = otherFormat.parse(scadenza.fixTimeZone())
                                                if (date != null) {
                                                    val fileDate =
                                                        DateFormat.getDateInstance(DateFormat.SHORT).format(date)
                                                    view.findViewById<TextView>(R.id.date).text = fileDate
                                                }
                                            }
                                        }
                                        view.findViewById<TextView>(R.id.description).text = file.rata

                                        // Each cell's button reports its own instalment's PDF
                                        // value, not a row position; no callback is made when pdf
                                        // is null.
                                        view.findViewById<Button>(R.id.download_button)
                                            .setOnClickListener {
                                                file.pdf?.let { pdf ->
                                                    itemClickListener?.onButtonRataClick(view, pdf)
                                                }
                                            }
                                        // Cells are appended in the order of the files list.
                                        holder.stack.addView(view)
                                    }
                                }
                            }
                            else {
                                // Collapsing clears the instalment cells and hides the loader so a
                                // recycled holder starts empty.
                                holder.stack.removeAllViews()
                                holder.amount.text = ""
                                holder.amount.visibility = View.GONE
                                holder.arrow.setImageDrawable(
                                    context.resources.getDrawable(
                                        R.drawable.icon_section_arrow_right,
                                        null
                                    )
                                )
                                holder.progress.visibility = View.GONE
                            }
                        }
                    }
                    else -> {
                    }
                }
            }

            else -> {

            }
        }
    }

    // creates and inflates a new view
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType comes from getItemViewType; anything other than BOLLETTINO gets the invoice row
        // layout.
        val inflater = LayoutInflater.from(context)
        if (viewType == RowType.BOLLETTINO.value) {
            val view = inflater.inflate(R.layout.cell_bollettino_item, parent, false)
            return BollettinoViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.cell_pagamento_item, parent, false)
            return ItemViewHolder(view)
        }
    }

    // looks up the item at the given position
    fun getItem(position: Int) {
        items?.get(position)
    }

    // total number of rows
    override fun getItemCount(): Int {
        // A null list yields zero rows.
        return if (items == null) {
            0
        } else items!!.size

    }

    // stores and recycles views as they are scrolled off screen
    inner class ItemViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Views are looked up once when the holder is created, so binds reuse these references.
         */
        var statusContainer: ConstraintLayout = itemView.findViewById(R.id.status_container)
        var status: TextView = itemView.findViewById(R.id.status)
        var title: TextView = itemView.findViewById(R.id.title)
        var amount: TextView = itemView.findViewById(R.id.amount)
        var downloadButton: Button = itemView.findViewById(R.id.download_button)
        var comunicazioneButton: Button = itemView.findViewById(R.id.comunicazione_button)
        var arrow: ImageView = itemView.findViewById(R.id.arrow)

        /**
         * One listener serves the row and both buttons; onClick tells them apart by view class and
         * id.
         */
        init {
            itemView.setOnClickListener(this)
            downloadButton.setOnClickListener(this)
            comunicazioneButton.setOnClickListener(this)
        }

        /**
         * The letter button goes to onComunicazioneButtonClick, any other Button (the download
         * one) to onButtonClick, and a tap elsewhere on the row to onItemClick. All pass the
         * holder's current adapterPosition.
         */
        override fun onClick(view: View) {
            // Without a listener, clicks do nothing.
            if (itemClickListener != null) {
                if (view is Button) {
                    if (view.getId() == R.id.comunicazione_button) {
                        itemClickListener?.onComunicazioneButtonClick(view, adapterPosition)
                    } else {
                        itemClickListener?.onButtonClick(view, adapterPosition)
                    }
                } else {
                    itemClickListener?.onItemClick(view, adapterPosition)
                }
            }
        }
    }

    // stores and recycles views as they are scrolled off screen
    inner class BollettinoViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Same lookups as the invoice holder, plus the loader and the stack that holds the
         * instalment cells.
         */
        var statusContainer: ConstraintLayout = itemView.findViewById(R.id.status_container)
        var status: TextView = itemView.findViewById(R.id.status)
        var title: TextView = itemView.findViewById(R.id.title)
        var amount: TextView = itemView.findViewById(R.id.amount)
        var progress: ProgressBar = itemView.findViewById(R.id.loader)
        var stack: LinearLayout = itemView.findViewById(R.id.stack)
        var arrow: ImageView = itemView.findViewById(R.id.arrow)

        init {
            // Only the row itself is registered here; the instalment download buttons get their
            // own listeners during bind.
            itemView.setOnClickListener(this)
        }

        /**
         * A row tap reports its position, and the listener can then call expandItemAtPosition.
         */
        override fun onClick(view: View) {
            if (itemClickListener != null) {
                if (view is Button) {
                    itemClickListener?.onButtonClick(view, adapterPosition)
                } else {
                    itemClickListener?.onItemClick(view, adapterPosition)
                }
            }
        }
    }

    // allows clicks events to be caught
    fun setClickListener(listener: ItemClickListener) {
        // Equivalent to assigning itemClickListener directly.
        this.itemClickListener = listener
    }

    /**
     * Replaces the whole list and redraws everything. expandedItem is reset so an old position
     * does not expand a different item in the new data.
     */
    fun setItems(items: List<Any>?) {
        this.items = items
        expandedItem = -1
        notifyDataSetChanged()
    }

    // parent activity will implement this method to respond to click events
    interface ItemClickListener {
        /**
         * position is the row's adapterPosition at click time.
         */
        fun onItemClick(view: View?, position: Int)
        /**
         * Called for the invoice download button with the row position.
         */
        fun onButtonClick(view: View?, position: Int)
        /**
         * Called only for the invoice letter button.
         */
        fun onComunicazioneButtonClick(view: View?, position: Int)
        /**
         * Receives the instalment cell view and its PDF value rather than a row position.
         */
        fun onButtonRataClick(view: View, pdf: String)
    }
}
