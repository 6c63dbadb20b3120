/*
 * Builds a screen that resolves which section and item to show, fills a title and description from
 * that item, bolds one word inside each of two fixed labels, and wires eight tappable rows that
 * each open a detail screen for one guarantee type. Section and item come from the navigation
 * arguments when present. Otherwise onCreate looks them up in SectionManager.model, so onCreate
 * must run before onCreateView reads sectionItem. Each row looks up its own section by id only
 * when tapped, then navigates with that section and a TipoGaranziaAssicurativa value.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.CustomTypefaceSpan
import it.norrezo.android.appengine.library.common.addTopInset
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import it.norrezo.android.appengine.library.configuration.SectionManager

class GaranzieAssicurativeFragment : Fragment() {

    /**
     * Built lazily from the fragment's arguments bundle through
     * GaranzieAssicurativeFragmentArgs.fromBundle the first time it is read, which happens in
     * onCreate.
     */
    val args: GaranzieAssicurativeFragmentArgs by navArgs()
    private var rootLayout: ConstraintLayout? = null

    /**
     * Null after construction. onCreate fills it from the arguments, or from the model entry with
     * id "garanzie", and it stays null if neither source has it.
     */
    var section: Section? = null

    /**
     * Drives the title, its colour and the description in onCreateView. Its fallback searches only
     * inside section, so it stays null whenever section is null.
     */
    var sectionItem: SectionItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        section = args.section
        sectionItem = args.sectionItem

        // The model lookup runs only when no section came through navigation. find returns the
        // first match or null, and a null sections list also yields null.
        if (section == null) {
            section = SectionManager.model.sections?.find { it.id == "garanzie" }
        }

        // This fallback searches the section resolved just above, so the two steps must keep this
        // order.
        if (sectionItem == null) {
            sectionItem = section?.items?.find { it.title == "Garanzie assicurative" }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = inflater.inflate(R.layout.garanzieassicurative_fragment, container, false)

        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here. That activity's topMargin is applied as a top inset on the
        // inflated layout.
        layout.addTopInset((activity as MainActivity).topMargin)

        rootLayout = layout.findViewById(R.id.root)

        // The title view id comes from the library's R class, not the app's, so the layout must
        // contain that library id.
        val title: TextView = layout.findViewById(it.norrezo.android.appengine.library.R.id.title)
        val description: TextView = layout.findViewById(R.id.description)
        val firstLabel:TextView = layout.findViewById(R.id.first_label)
        val secondLabel:TextView = layout.findViewById(R.id.second_label)

        // Colour is applied only when the item has one. Color.parseColor throws
        // IllegalArgumentException for a string that is neither a #RRGGBB or #AARRGGBB value nor a
        // known colour name.
        sectionItem?.color?.let {
            title.setTextColor(Color.parseColor(it))
        }
        // With a null item, both texts are set to null, which TextView shows as empty.
        title.text = sectionItem?.title
        description.text = sectionItem?.subtitle

        val boldTypeface: Typeface? = ResourcesCompat.getFont(requireContext(), R.font.poppins_bold)

        // Bold the company / person words inside the two labels
        val firstBuilder = SpannableStringBuilder(firstLabel.text)
        // indexOf finds only the first occurrence of the azienda string. The label must contain
        // it, because a start of -1 makes setSpan throw. Example: the word at index 12 with length
        // 7 gives a bold span over [12, 19).
        val firstStart = firstLabel.text.indexOf(getString(R.string.azienda))
        // EXCLUSIVE_INCLUSIVE keeps text inserted before the word unstyled, but extends the bold
        // to text inserted right after it.
        firstBuilder.setSpan(
            CustomTypefaceSpan("", boldTypeface),
            firstStart,
            getString(R.string.azienda).length + firstStart,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        firstLabel.text = firstBuilder

        val secondBuilder = SpannableStringBuilder(secondLabel.text)
        // The same rule applies to the persona string in the second label: it must appear, and
        // only its first occurrence is bolded.
        val secondStart = secondLabel.text.indexOf(getString(R.string.persona))
        secondBuilder.setSpan(
            CustomTypefaceSpan("", boldTypeface),
            secondStart,
            getString(R.string.persona).length + secondStart,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        secondLabel.text = secondBuilder

        //onClickListener items
        val tabacceriaprotetta = layout.findViewById<ConstraintLayout>(R.id.tabaccheriaprotetta)
        // The section is resolved at tap time, so the row does nothing if the model lacks this id.
        // The local section shadows the fragment's field, and only the looked-up value is passed
        // on.
        tabacceriaprotetta.setOnClickListener {
            val section = SectionManager.model.sections?.find { it.id == "tabaccheriaprotetta" }
            if (section != null){
                 // The destination receives both the guarantee type and the looked-up section as
                 // its arguments.
                 findNavController().navigate(
                     GaranzieAssicurativeFragmentDirections.actionGaranzieAssicurativeFragmentToDettaglioGaranziaFragment(
                         tipoGaranzia = DettaglioGaranziaFragment.TipoGaranziaAssicurativa.TABACCHERIA_PROTETTA,
                         section = section
                     ))
            }
        }

        // Same pattern as the row above; only the lookup id and the enum value change from row to
        // row.
        val lotto = layout.findViewById<ConstraintLayout>(R.id.lotto)
        lotto.setOnClickListener {
            val section = SectionManager.model.sections?.find { it.id == "lotto" }
            if (section != null){
                 findNavController().navigate(
                     GaranzieAssicurativeFragmentDirections.actionGaranzieAssicurativeFragmentToDettaglioGaranziaFragment(
                         tipoGaranzia = DettaglioGaranziaFragment.TipoGaranziaAssicurativa.LOTTO,
                         section = section
                     ))
            }
        }

        val novennale = layout.findViewById<ConstraintLayout>(R.id.novennale)
        novennale.setOnClickListener {
            val section = SectionManager.model.sections?.find { it.id == "novennale" }
            if (section != null){
                 findNavController().navigate(
                     GaranzieAssicurativeFragmentDirections.actionGaranzieAssicurativeFragmentToDettaglioGaranziaFragment(
                         tipoGaranzia = DettaglioGaranziaFragment.TipoGaranziaAssicurativa.NOVENNALE,
                         section = section
                     ))
            }
        }

        val unatantum = layout.findViewById<ConstraintLayout>(R.id.unatantum)
        unatantum.setOnClickListener {
            val section = SectionManager.model.sections?.find { it.id == "unatantum" }
            if (section != null){
                 findNavController().navigate(
                     GaranzieAssicurativeFragmentDirections.actionGaranzieAssicurativeFragmentToDettaglioGaranziaFragment(
                         tipoGaranzia = DettaglioGaranziaFragment.TipoGaranziaAssicurativa.UNA_TANTUM,
                         section = section
                     ))
            }
        }

        val previdenza = layout.findViewById<ConstraintLayout>(R.id.previdenzacomplementare)
        previdenza.setOnClickListener {
            val section = SectionManager.model.sections?.find { it.id == "previdenzacomplementare" }
            if (section != null){
                 findNavController().navigate(
                     GaranzieAssicurativeFragmentDirections.actionGaranzieAssicurativeFragmentToDettaglioGaranziaFragment(
                         tipoGaranzia = DettaglioGaranziaFragment.TipoGaranziaAssicurativa.PREVIDENZA_COMPLEMENTARE,
                         section = section
                     ))
            }
        }

        val temporanea = layout.findViewById<ConstraintLayout>(R.id.temporaneacasomorte)
        temporanea.setOnClickListener {
            val section = SectionManager.model.sections?.find { it.id == "temporaneacasomorte" }
            if (section != null){
                 findNavController().navigate(
                     GaranzieAssicurativeFragmentDirections.actionGaranzieAssicurativeFragmentToDettaglioGaranziaFragment(
                         tipoGaranzia = DettaglioGaranziaFragment.TipoGaranziaAssicurativa.TEMPORANEA_CASO_MORTE,
                         section = section
                     ))
            }
        }

        // Here the view id polizza_infortuni and the section id polizzainfortuni differ, so
        // renaming one does not rename the other.
        val infortuni = layout.findViewById<ConstraintLayout>(R.id.polizza_infortuni)
        infortuni.setOnClickListener {
            val section = SectionManager.model.sections?.find { it.id == "polizzainfortuni" }
            if (section != null){
                 findNavController().navigate(
                     GaranzieAssicurativeFragmentDirections.actionGaranzieAssicurativeFragmentToDettaglioGaranziaFragment(
                         tipoGaranzia = DettaglioGaranziaFragment.TipoGaranziaAssicurativa.POLIZZA_INFORTUNI,
                         section = section
                     ))
            }
        }

        // Adding a row requires three things kept in step: a view in the layout, a section id in
        // the model and a matching TipoGaranziaAssicurativa value.
        val rccapofamiglia = layout.findViewById<ConstraintLayout>(R.id.rccapofamiglia)
        rccapofamiglia.setOnClickListener {
            val section = SectionManager.model.sections?.find { it.id == "rccapofamiglia" }
            if (section != null){
                 findNavController().navigate(
                     GaranzieAssicurativeFragmentDirections.actionGaranzieAssicurativeFragmentToDettaglioGaranziaFragment(
                         tipoGaranzia = DettaglioGaranziaFragment.TipoGaranziaAssicurativa.RC_CAPOFAMIGLIA,
                         section = section
                     ))
            }
        }




        // The view is returned unattached, because inflate was called with attachToRoot false; the
        // fragment framework adds it to the container.
        return layout

    }

}
