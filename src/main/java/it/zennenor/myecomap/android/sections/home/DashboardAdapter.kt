/*
 * Displays a fixed dashboard of four service cards (Rivendita, Contributo, Garanzie fideiussorie,
 * Garanzie assicurative) built from a list of Servizio, optionally preceded by a due-date alert
 * cell. setServizi stores the list and decides whether the alert row exists, and that decision
 * shifts every later position by one. getItemViewType and onBindViewHolder apply the same shift,
 * so card indexes 0 to 3 always mean the same cards. Each card builds a plain summary string and
 * then finds the text to emphasise with indexOf or lastIndexOf before adding spans. Taps reach
 * ItemClickListener: the alert cell calls showScadenze, and the two guarantee cards call
 * onItemClick.
 */
package it.zennenor.myecomap.android.sections.home

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.CustomTypefaceSpan
import it.zennenor.myecomap.android.model.Rivendita
import it.zennenor.myecomap.android.model.Servizio
import it.norrezo.android.appengine.library.common.SessionData
import java.text.NumberFormat
import java.util.Currency

/**
 * The adapter keeps the Context to inflate layouts and to resolve colors, drawables and fonts
 * while binding.
 */
class DashboardAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setServizi is called, and getItemCount reports no rows while it is null.
     */
    private var servizi: List<Servizio>? = null
    private val TYPE_RIVENDITA = 1
    private val TYPE_CONTRIBUTO = 2
    private val TYPE_GARANZIE_FIDEIUSSORIE = 3
    private val TYPE_GARANZIE_ASSICURATIVE = 4
    /**
     * Any view type other than 1 to 4 falls into the else branch of onCreateViewHolder, so this
     * value selects the alert layout.
     */
    private var TYPE_ALERT = 0
    /**
     * Set only by setServizi, and read by getItemCount, getItemViewType and onBindViewHolder to
     * decide whether row 0 is the alert.
     */
    private var hasDueDateAlert: Boolean = false

    /**
     * onBindViewHolder calls this with !! from the guarantee cards' touch listeners, so it must be
     * set before those cards receive a tap.
     */
    var itemClickListener: ItemClickListener? = null
    /**
     * Becomes the return value of the guarantee cards' touch listeners, which tells Android
     * whether the touch event was consumed.
     */
    var isClickEnabled: Boolean = false

    /**
     * Row 0 is the alert only when hasDueDateAlert is set. Every other row is converted to a card
     * index by removing the alert offset, so with the alert shown, position 1 maps to index 0
     * (Rivendita).
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0 && hasDueDateAlert)
            return TYPE_ALERT

        // The offset here must match the one in onBindViewHolder, or a card would be bound into a
        // holder of the wrong type.
        var viewType = position

        if (hasDueDateAlert)
            viewType = viewType.minus(1)

        // Indexes 2 and higher all return TYPE_GARANZIE_ASSICURATIVE, so both guarantee cards are
        // recycled from the same pool of holders.
        return when (viewType) {
            0 -> TYPE_RIVENDITA
            1 -> TYPE_CONTRIBUTO
            2 -> TYPE_GARANZIE_ASSICURATIVE
            3 -> TYPE_GARANZIE_ASSICURATIVE
            else -> TYPE_GARANZIE_ASSICURATIVE
        }
    }

    /**
     * All four card types inflate the same cell_dashboard_service layout and differ only in how
     * they are bound. Only the alert type gets its own layout and holder class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val viewHolder = if (viewType == TYPE_RIVENDITA) {
            val view = layoutInflater.inflate(R.layout.cell_dashboard_service, parent, false)
            DashboardServiceViewHolder(view)
        } else if (viewType == TYPE_CONTRIBUTO) {
            val view = layoutInflater.inflate(R.layout.cell_dashboard_service, parent, false)
            DashboardServiceViewHolder(view)
        } else if (viewType == TYPE_GARANZIE_FIDEIUSSORIE) {
            val view = layoutInflater.inflate(R.layout.cell_dashboard_service, parent, false)
            DashboardServiceViewHolder(view)
        } else if (viewType == TYPE_GARANZIE_ASSICURATIVE) {
            val view = layoutInflater.inflate(R.layout.cell_dashboard_service, parent, false)
            DashboardServiceViewHolder(view)
        } else {
            // TYPE_ALERT (0) and any type value not listed above end up here.
            val view = layoutInflater.inflate(R.layout.cell_dashboard_due_date_alert, parent, false)
            DueDateAlertViewHolder(view)
        }
        return viewHolder
    }

    /**
     * Holders are reused across rows, so each card branch first resets the arrow and warning
     * visibility, the colors, the drawables and the touch listener before filling in text.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (position == 0 && hasDueDateAlert) {
            // The due-date alert cell has no data to bind
        } else {

            // The card index is the adapter position minus the alert offset. This shifted value is
            // also what the guarantee cards later pass to onItemClick, so they report 2 or 3
            // whether or not the alert is shown.
            var viewPosition = position

            if (hasDueDateAlert)
                viewPosition = viewPosition.minus(1)

            // A DueDateAlertViewHolder at a non-zero position would skip every branch below.
            if (holder is DashboardServiceViewHolder) {

                if (viewPosition == 0) {

                    // The warning starts hidden here and becomes visible only when the quota line
                    // needs regularising.
                    holder.arrow.visibility = View.GONE
                    holder.warning.visibility = View.GONE

                    holder.separator.setBackgroundColor(ContextCompat.getColor(this.context,R.color.dashboard_separator_1))
                    holder.arrow.setImageDrawable(this.context.getDrawable(R.drawable.icon_arrow_right_1))

                    holder.icon.setImageDrawable(this.context.getDrawable(R.drawable.icon_location))
                    holder.container.background = this.context.getDrawable(R.drawable.cell_dashboard_background1)
                    holder.name.setTextColor(ContextCompat.getColor(this.context,R.color.dashboard_title_1))
                    // Removes any touch listener left by a guarantee card that previously used
                    // this holder, so this card does not fire onItemClick.
                    holder.itemView.setOnTouchListener(null)

                    // The store name and number come from the session rather than the service
                    // list. If no Rivendita is stored, the summary starts empty.
                    val rivendita = SessionData.get("SD_CurrentRivendita") as? Rivendita
                    var summary = ""

                    if (rivendita != null)
                        summary = "${rivendita.numeroRivendita} di ${rivendita.comune}"

                    // The quota line is added only when the list contains a service with
                    // idServizio 38. Without it, holder.summary is never assigned in this branch.
                    val quotaSociale =
                        this.servizi?.firstOrNull() { x -> x.idServizio == 38 }

                    if (quotaSociale != null) {

                        // A service with tipo 0 and attivo 0 is shown as "da regolarizzare". Any
                        // other combination, including null values, is shown as "regolare".
                        val situazioneQuotaSociale =
                            if (quotaSociale.tipo == 0 && quotaSociale.attivo == 0) "da regolarizzare" else "regolare"

                        summary += "\nQuota sociale: $situazioneQuotaSociale"

                        val warning = holder.warning

                        // The same condition drives the warning icon, the label text and the span
                        // color, so all three always agree.
                        warning.visibility =
                            if (quotaSociale.tipo == 0 && quotaSociale.attivo == 0) View.VISIBLE else View.GONE

                        val attributedString = SpannableStringBuilder(summary)
                        // Throws if the font resource cannot be loaded, because of the !!
                        // operator.
                        val font = ResourcesCompat.getFont(this.context, R.font.poppins_bold)!!

                        if (quotaSociale.tipo == 0 && quotaSociale.attivo == 0) {

                            val boldKeyword = "da regolarizzare"

                            // Searches the whole summary, including the store line, and highlights
                            // the first match found. For example, "12 di Roma\nQuota sociale:
                            // regolare" gets its span over the final word.
                            val boldStart = summary.indexOf(boldKeyword)
                            attributedString.setSpan(
                                CustomTypefaceSpan("", font),
                                boldStart,
                                boldStart + boldKeyword.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )

                            attributedString.setSpan(
                                ForegroundColorSpan(
                                    Color.parseColor(
                                        "#DB3022"
                                    )
                                ), boldStart, boldStart + boldKeyword.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )

                        } else {

                            val boldKeyword = "regolare"

                            // "regolare" does not occur inside "da regolarizzare", so this search
                            // does not match the other state's label.
                            val boldStart = summary.indexOf(boldKeyword)
                            attributedString.setSpan(
                                CustomTypefaceSpan("", font),
                                boldStart,
                                boldStart + boldKeyword.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )

                            attributedString.setSpan(
                                ForegroundColorSpan(
                                    Color.parseColor(
                                        "#2C3E50"
                                    )
                                ), boldStart, boldStart + boldKeyword.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }

                        // The spans cover only the status word. The store line and the label keep
                        // the TextView's own style.
                        holder.summary.text = attributedString
                    }

                    holder.name.text = "Rivendita"

                } else if (viewPosition == 1) {

                    // Hidden by default. Either the acconto or the saldo branch below can make the
                    // warning visible again if an amount is still due.
                    holder.arrow.visibility = View.GONE
                    holder.warning.visibility = View.GONE

                    holder.separator.setBackgroundColor(ContextCompat.getColor(this.context,R.color.dashboard_separator_1))
                    holder.arrow.setImageDrawable(this.context.getDrawable(R.drawable.icon_arrow_right_1))

                    holder.icon.setImageDrawable(this.context.getDrawable(R.drawable.icon_document))
                    holder.container.background = this.context.getDrawable(R.drawable.cell_dashboard_background1)
                    holder.name.setTextColor(ContextCompat.getColor(this.context,R.color.dashboard_title_1))
                    // Same reset as the Rivendita card, so this card never keeps a guarantee
                    // card's click behaviour.
                    holder.itemView.setOnTouchListener(null)

                    // Uses the device's default locale for layout and symbol placement but forces
                    // euros with exactly two decimals. Under an en-US locale, 150.0 becomes
                    // "€150.00".
                    val formatter = NumberFormat.getCurrencyInstance()
                    formatter.currency = Currency.getInstance("EUR")
                    formatter.minimumFractionDigits = 2
                    formatter.maximumFractionDigits = 2

                    var summary = ""
                    var acconto_text: String? = null
                    var saldo_text: String? = null

                    // The acconto line appears only for a service with idServizio 101 that has a
                    // non-null titolo.
                    val acconto = this.servizi?.firstOrNull() { x -> x.idServizio == 101 }

                    if (acconto != null && acconto.titolo != null) {

                        val acconto_title = "Acconto: ${acconto.titolo}:"

                        // A line counts as paid when dovuto or pagato is missing, or when the two
                        // values are equal. Only an unequal pair produces "da pagare" followed by
                        // the full dovuto amount, not the difference.
                        if (acconto.dovuto == null || acconto.pagato == null || acconto.dovuto == acconto.pagato) {
                            summary =
                                "$acconto_title pagato"
                        } else {
                            // For example, dovuto 150.0 and pagato 50.0 give "Acconto: <titolo>:
                            // da pagare: €150.00", and the formatted amount is kept so it can be
                            // highlighted.
                            summary =
                                "$acconto_title da pagare: ${formatter.format(acconto.dovuto)}"
                            acconto_text = formatter.format(acconto.dovuto)
                            holder.warning.visibility = View.VISIBLE
                        }
                    }

                    // The saldo line uses idServizio 102 and follows the same paid and due rules
                    // as the acconto line.
                    val saldo = this.servizi?.firstOrNull() { x -> x.idServizio == 102 }

                    if (saldo != null && saldo.titolo != null) {

                        // A newline is added only when the acconto line was written, so a
                        // saldo-only summary does not start with a blank line.
                        if (summary.isNotBlank())
                            summary += "\n"

                        val saldo_title = "Saldo: ${saldo.titolo}:"

                        if (saldo.dovuto == null || saldo.pagato == null || saldo.dovuto == saldo.pagato) {
                            summary += "$saldo_title pagato"
                        } else {
                            summary += "$saldo_title da pagare: ${formatter.format(saldo.dovuto)}"
                            saldo_text = formatter.format(saldo.dovuto)
                            holder.warning.visibility = View.VISIBLE
                        }
                    }

                    holder.name.text = "Contributo"

                    // Spans are added after the whole text is assembled, so their offsets are
                    // measured on the final summary string.
                    val attributedString = SpannableStringBuilder(summary)
                    val font = ResourcesCompat.getFont(this.context, R.font.poppins_bold)!!

                    if (acconto_text != null) {

                        // indexOf finds the first occurrence, which is the acconto amount because
                        // that line comes first. If both amounts format to the same text, this
                        // picks the acconto one and the saldo search below picks the last one.
                        val boldStart = summary.indexOf(acconto_text.toString())
                        attributedString.setSpan(
                            CustomTypefaceSpan("", font),
                            boldStart,
                            boldStart + acconto_text.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        attributedString.setSpan(
                            ForegroundColorSpan(
                                Color.parseColor(
                                    "#DB3022"
                                )
                            ), boldStart, boldStart + acconto_text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    if (saldo_text != null) {

                        // The saldo amount is the last one in the text
                        val boldStart = summary.lastIndexOf(saldo_text.toString())
                        attributedString.setSpan(
                            CustomTypefaceSpan("", font),
                            boldStart,
                            boldStart + saldo_text.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        attributedString.setSpan(
                            ForegroundColorSpan(
                                Color.parseColor(
                                    "#DB3022"
                                )
                            ), boldStart, boldStart + saldo_text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    holder.summary.text = attributedString

                } else if (viewPosition == 2) {

                    // Only the guarantee cards show the arrow, and only they install a
                    // click-reporting touch listener.
                    holder.arrow.visibility = View.VISIBLE
                    holder.warning.visibility = View.GONE

                    holder.separator.setBackgroundColor(ContextCompat.getColor(this.context,R.color.dashboard_separator_2))
                    holder.arrow.setImageDrawable(this.context.getDrawable(R.drawable.icon_arrow_right_2))

                    holder.icon.setImageDrawable(this.context.getDrawable(R.drawable.icon_shield))
                    holder.container.background = this.context.getDrawable(R.drawable.cell_dashboard_background2)
                    holder.name.setTextColor(ContextCompat.getColor(this.context,R.color.dashboard_title_2))

                    holder.name.text = "Garanzie fideiussorie"

                    val formatter = NumberFormat.getCurrencyInstance()
                    formatter.currency = Currency.getInstance("EUR")
                    formatter.minimumFractionDigits = 2
                    formatter.maximumFractionDigits = 2

                    // Sums importo over every service with tipo 1 and attivo 1, skipping null
                    // amounts. An empty list or no match gives 0.0, which is still shown as a
                    // formatted total.
                    var importoFideiussoriaAttiva = 0.0

                    this.servizi?.let { servizi ->

                        servizi.forEach { servizio ->

                            if (servizio.tipo == 1) {
                                // Services with tipo 1 but attivo null or any value other than 1
                                // add nothing to the total.
                                if (servizio.attivo == 1)
                                    servizio.importo?.let { importo ->
                                        importoFideiussoriaAttiva = importoFideiussoriaAttiva.plus(importo)
                                    }
                            }
                        }
                    }

                    // The same formatted string is placed in the text and used as the search key,
                    // so the span lands on exactly the characters shown.
                    val totalImporto = formatter.format(importoFideiussoriaAttiva)
                    val summary = "Sottoscritte per un totale di $totalImporto"

                    val attributedString = SpannableStringBuilder(summary)

                    val font = ResourcesCompat.getFont(this.context, R.font.poppins_bold)!!

                    val boldKeyword = totalImporto

                    // The total follows the fixed prefix "Sottoscritte per un totale di ", so the
                    // first match is the amount.
                    val boldStart = summary.indexOf(boldKeyword)
                    attributedString.setSpan(
                        CustomTypefaceSpan("", font),
                        boldStart,
                        boldStart + boldKeyword.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    attributedString.setSpan(
                        ForegroundColorSpan(
                            Color.parseColor(
                                "#2C3E50"
                            )
                        ), boldStart, boldStart + boldKeyword.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    holder.summary.text = attributedString

                    // The listener reacts only to ACTION_UP. It calls performClick and then
                    // reports the card index captured at bind time, not the holder's current
                    // adapter position.
                    holder.itemView.setOnTouchListener { v, event ->
                        if (event.action == MotionEvent.ACTION_UP) {
                            v.performClick()
                            // viewPosition is already shifted by the alert offset, so this card
                            // always reports 2.
                            itemClickListener!!.onItemClick(viewPosition)
                        }

                        // Returning true consumes the event. With false, the view's own touch
                        // handling also receives it.
                        return@setOnTouchListener isClickEnabled
                    }

                } else if (viewPosition == 3) {

                    holder.arrow.visibility = View.VISIBLE
                    holder.warning.visibility = View.GONE

                    holder.separator.setBackgroundColor(ContextCompat.getColor(this.context,R.color.dashboard_separator_2))
                    holder.arrow.setImageDrawable(this.context.getDrawable(R.drawable.icon_arrow_right_2))

                    holder.icon.setImageDrawable(this.context.getDrawable(R.drawable.icon_umbrella))
                    holder.container.background = this.context.getDrawable(R.drawable.cell_dashboard_background2)
                    holder.name.setTextColor(ContextCompat.getColor(this.context,R.color.dashboard_title_2))

                    // Clears the left and right margins and copies the top margin to the bottom of
                    // this card only. Holders bound to other cards do not undo this.
                    val layoutParams = holder.container.layoutParams as ViewGroup.MarginLayoutParams
                    val topMargin = layoutParams.topMargin
                    layoutParams.setMargins(0, topMargin, 0, topMargin)
                    holder.container.layoutParams = layoutParams

                    holder.name.text = "Garanzie assicurative"

                    // Both values are counts of services, not amounts. The total counts every
                    // service with one of the six listed idServizio values, and the active count
                    // includes only those with attivo equal to 1.
                    var importoAssicurativeAttive = 0
                    var importoAssicurativTotali = 0

                    this.servizi?.let { servizi ->

                        servizi.forEach { servizio ->

                            servizio.idServizio?.let { idServizio ->

                                if (idServizio == 37
                                    || idServizio == 34
                                    || idServizio == 35
                                    || idServizio == 28
                                    || idServizio == 39
                                    || idServizio == 40
                                ) {

                                    // Duplicates are counted each time they appear, so the same
                                    // idServizio listed twice adds two to the total.
                                    importoAssicurativTotali++

                                    servizio.attivo?.let { attivo ->

                                        if (attivo == 1)
                                            importoAssicurativeAttive++
                                    }
                                }
                            }
                        }
                    }

                    val garanzieAttive = importoAssicurativeAttive.toString()
                    val garanzieTotali = importoAssicurativTotali.toString()

                    // For example, 3 active out of 3 gives "3 garanzie attive su 3". The active
                    // count is found at index 0, and lastIndexOf finds the total at index 21.
                    val summary = "$garanzieAttive garanzie attive su $garanzieTotali"

                    val attributedString = SpannableStringBuilder(summary)

                    val font = ResourcesCompat.getFont(this.context, R.font.poppins_bold)!!

                    val boldKeyword1 = garanzieAttive

                    // The summary starts with the active count, so this search always returns 0.
                    val boldStart1 = summary.indexOf(boldKeyword1)
                    attributedString.setSpan(
                        CustomTypefaceSpan("", font),
                        boldStart1,
                        boldStart1 + boldKeyword1.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    val boldKeyword2 = garanzieTotali

                    // The total is at the end of the text
                    val boldStart2 = summary.lastIndexOf(boldKeyword2)
                    attributedString.setSpan(
                        CustomTypefaceSpan("", font),
                        boldStart2,
                        boldStart2 + boldKeyword2.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // This card gets bold spans only, with no color span, unlike the other cards.
                    holder.summary.text = attributedString

                    // Behaves like the fideiussorie listener but reports card index 3.
                    holder.itemView.setOnTouchListener { v, event ->
                        if (event.action == MotionEvent.ACTION_UP) {
                            v.performClick()
                            itemClickListener!!.onItemClick(viewPosition)
                        }

                        return@setOnTouchListener isClickEnabled
                    }
                }
            }
        }
    }

    /**
     * Binds no data. Its only role is to turn a tap on the alert row into showScadenze.
     */
    inner class DueDateAlertViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }


        /**
         * Does nothing when no listener has been set.
         */
        override fun onClick(v: View?) {
            if (itemClickListener != null)
                itemClickListener!!.showScadenze()
        }
    }

    /**
     * Looks up the cell's child views once, so binding can restyle them without repeated
     * findViewById calls.
     */
    inner class DashboardServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnTouchListener {

        var icon: ImageView = itemView.findViewById(R.id.icon)
        var name: TextView = itemView.findViewById(R.id.name)
        var summary: TextView = itemView.findViewById(R.id.summary)
        var arrow: ImageView = itemView.findViewById(R.id.arrow)
        /**
         * A ConstraintLayout, so it is a group whose visibility is switched as a whole by the card
         * branches.
         */
        var warning: ConstraintLayout = itemView.findViewById(R.id.warning)

        var container: View = itemView.findViewById(R.id.container)
        var separator: View = itemView.findViewById(R.id.separator)

        /**
         * This initial listener never consumes events. onBindViewHolder replaces it for every
         * card, either with null or with a click-reporting lambda.
         */
        init {
            itemView.setOnTouchListener(this)
        }

        /**
         * Returning false leaves each touch to the view's normal handling.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return false
        }
    }

    /**
     * onItemClick receives the card index (2 or 3) rather than the adapter position. showScadenze
     * is triggered from the alert row.
     */
    interface ItemClickListener {
        fun onItemClick(position: Int)
        fun showScadenze()
    }

    /**
     * Has the same effect as assigning itemClickListener directly.
     */
    fun setClickListener(listener: ItemClickListener) {
        this.itemClickListener = listener
    }


    /**
     * The count is fixed by layout rather than by the list size: four cards, plus one row when the
     * alert is present, and none before setServizi.
     */
    override fun getItemCount(): Int {

        return if (servizi == null)
            0
        else if (hasDueDateAlert)
            5
        else
            4
    }

    /**
     * Must be called before any row is shown. Each call also recomputes the alert flag and redraws
     * every row.
     */
    fun setServizi(servizi: List<Servizio>) {

        this.servizi = servizi

        // Any service whose dataFine differs from this exact string, including a null dataFine,
        // turns the alert on. The comparison is on the text, so another spelling of the same
        // instant also counts as different.
        val scadenza = this.servizi!!.firstOrNull { x -> x.dataFine != "1900-01-01T00:00:00+01:00" }

        if (scadenza != null) {
            // The same flag is stored in SessionData under SD_PagamentoInScadenza, so it is shared
            // beyond this adapter.
            SessionData.set("SD_PagamentoInScadenza", true)
            hasDueDateAlert = true
        } else {
            SessionData.set("SD_PagamentoInScadenza", false)
            hasDueDateAlert = false
        }
        // A full refresh is needed because the item count can change between 4 and 5 and every
        // card reads from the new list.
        notifyDataSetChanged()
    }

}
