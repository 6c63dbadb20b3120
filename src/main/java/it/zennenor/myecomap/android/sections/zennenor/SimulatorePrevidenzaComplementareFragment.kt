/*
 * Collects four inputs (an entry age, a yearly amount of at most 5164, a fund profile and an IRPEF
 * rate bracket), validates them, sends them through a shared view model and opens a results screen
 * when a result arrives. onCreate reads the navigation arguments, onCreateView binds the header
 * and fills three fixed choice lists, and after the first layout pass populateList builds the form
 * rows and registers the fields in editableFields. Three fields get their text only from
 * showPicker dialogs, which store the chosen list position in selectedAge, selectedPerformance or
 * selectedRate. The submit button runs saveEditableData, which either marks bad fields through
 * highlightTextField or starts the request. The LiveData observer set up in onActivityCreated then
 * dismisses the progress dialog and either navigates or shows an error.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import it.zennenor.myecomap.android.DescriptionWebViewActivity
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Previdenza_SimulatoreResponse
import it.zennenor.myecomap.android.model.SimulatorePrevidenzaComplementare
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import it.norrezo.android.appengine.library.common.addTopInset
import it.norrezo.android.appengine.library.common.showProgressDialog
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem

/**
 * The form depends on lifecycle order: args are read in onCreate, the choice lists are created in
 * onCreateView, and rows are added only after the list's first layout, so showPicker and
 * saveEditableData assume all three have run.
 */
class SimulatorePrevidenzaComplementareFragment : Fragment() {
    /**
     * Vertical container that populateList appends the form rows to; it is assigned in
     * onCreateView, so it must not be read before the view exists.
     */
    lateinit var list: LinearLayout
    val args : SimulatorePrevidenzaComplementareFragmentArgs by navArgs()

    /**
     * When set before the view is created, it replaces the default spc_fragment layout; that
     * layout must still contain the root, list, title and image views looked up by id.
     */
    var layoutId: Int? = null

    var section: Section? = null
    var sectionItem: SectionItem? = null

    private var rootLayout: ConstraintLayout? = null

    /**
     * True between onResume and onPause.
     */
    var isFocused: Boolean = false
    /**
     * Progress dialog opened when a request starts; the rows observer dismisses it on any non-null
     * result.
     */
    var loading: AlertDialog? = null

    /**
     * Each pair holds a value and its display label; the picker shows the labels, and the
     * selected* fields hold positions in these lists, not the values.
     */
    private var ages: MutableList<Pair<Int, String>>? = null
    private var performances: MutableList<Pair<Int, String>>? = null
    private var rates: MutableList<Pair<Int, String>>? = null

    private var selectedAge: Int? = null
    /**
     * Starts at index 2, so the fund picker first opens on the third profile, while the field text
     * stays empty until a choice is confirmed.
     */
    private var selectedPerformance: Int? = 2

    private var selectedRate: Int? = null

    /**
     * Form key and field pairs in the order the rows are added; saveEditableData walks them in
     * this order.
     */
    private var editableFields: MutableList<Pair<String, EditText>>? = null
    /**
     * Lets only the first invalid field of a submit take focus and get the clearing text watcher.
     */
    private var firstResponderAlreadySet: Boolean = false

    // View
    private var ageField: EditText? = null
    private var performanceField: EditText? = null
    private var rateField: EditText? = null

    var viewModel: CommonViewModel? = null

    /**
     * Set only when a request is sent and cleared on the first matching result, so a result
     * delivered again to a new observer, such as after coming back to this screen, does not
     * navigate a second time.
     */
    private var canShowResults: Boolean = false

    var sessionDataObserver: SessionDataKeyObserver? = null

    /**
     * Selects which choice list showPicker displays and which selection and field it updates.
     */
    enum class PickerType(val value: Int) {
        AGE(0), FUND(1), IRPEF(2)
    }

    /**
     * Hides the soft keyboard for whichever view holds focus and clears that focus; the flag is
     * reset even with no activity or focused view, so the next validation can focus a field again.
     */
    private fun hideKeyboard() {
        if (activity != null) {
            val view = activity?.currentFocus
            if (view != null) {
                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
                view.clearFocus()
            }
        }
        firstResponderAlreadySet = false
    }

    /**
     * Marks a field as invalid: the field's parent gets the error background, and the label with
     * id reason is looked up in the grandparent, so the row layout must nest the field two levels
     * below that label.
     */
    private fun highlightTextField(editField: EditText, reason: String) {
        val parent: ViewParent? = editField.parent
        val container: View? = (parent as? View)

        container?.background = resources.getDrawable(R.drawable.profile_field_background_error, null)

        val errorContainer: View? = container?.parent as? View
        var errorLabel: TextView? = null

        if (errorContainer != null) {
            errorLabel = errorContainer.findViewById(R.id.reason) as TextView
        }

        errorLabel?.text = reason
        errorLabel?.visibility = View.VISIBLE

        // Later failing fields in the same pass get the error background and message but no focus
        // and no watcher.
        if (!firstResponderAlreadySet) {
            editField.requestFocus()
            firstResponderAlreadySet = true

            // One-shot watcher: the first text change, typed or set by a picker, restores the
            // normal background, hides the reason label and removes itself.
            editField.addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(editable: Editable?) {
                    container?.background = resources.getDrawable(R.drawable.profile_field_background, null)
                    errorLabel?.text = null
                    errorLabel?.visibility = View.GONE

                    editField.removeTextChangedListener(this)
                }
            })
        }
    }

    /**
     * Validates the fields in editableFields and collects their text into parameters. When every
     * check passes and all three picker selections exist, it shows a progress dialog and asks the
     * view model for the simulation rows.
     */
    private fun saveEditableData() {
        var hasAllRequiredFields = true

        if (editableFields != null) {

            val parameters : HashMap<String, Any> = HashMap()
            for (field in editableFields!!) {
                val textField: EditText = field.second
                val value: String? = textField.text?.toString()

                when {
                    // Non-blank text: only VersamentoAnnuo is checked further; other keys are
                    // stored as raw text and are then replaced by the picker labels.
                    null != value && value.isNotBlank() -> {
                        when {
                            // The yearly amount must be non-blank, digits only and at most 5164 to
                            // reach parameters.
                            field.first == "VersamentoAnnuo" -> when {
                                // Digits only after trimming, so "3000" passes but "3.000" or "-5"
                                // get the invalid number message; a passing value is stored as a
                                // Float, so "3000" becomes 3000.0.
                                TextUtils.isDigitsOnly(value.trim()) -> when {
                                    // Any amount above 5164 is rejected, also one too long for an
                                    // Int. The break stops the loop, so the two fields after this
                                    // one are not checked on the same submit.
                                    (value.trim().toIntOrNull() ?: Int.MAX_VALUE) > 5164 -> {
                                        hasAllRequiredFields = false
                                        highlightTextField(textField, getString(R.string.spc_check_amount))
                                        break
                                    }
                                    else -> parameters[field.first] = textField.text.toString().toFloat()
                                }
                                else -> {
                                    // Non-digit text stops the loop in the same way as an amount
                                    // over the limit.
                                    hasAllRequiredFields = false
                                    highlightTextField(textField, getString(R.string.inserire_numero_valido))
                                    break
                                }
                            }
                            else -> {
                                parameters[field.first] = textField.text.toString()
                            }
                        }
                    }

                    // Blank text in any of the four keys is reported as required; every row
                    // populateList adds uses one of these keys, so the empty-string branch below
                    // is not reached by those rows.
                    field.first == "EtaIngresso"
                            || field.first == "AliquotaIrpef"
                            || field.first == "VersamentoAnnuo"
                            || field.first == "RendimentoFondo" -> {
                        hasAllRequiredFields = false
                        highlightTextField(textField, getString(R.string.campo_obbligatorio))
                    }

                    else -> parameters[field.first] = ""
                }
            }

            // Reset after the loop so the next submit can again focus its first failing field.
            firstResponderAlreadySet = false

            if (hasAllRequiredFields) {
                hideKeyboard()

                // If any list or selection is null, nothing is sent and no message is shown,
                // although the keyboard has already been hidden.
                if (ages != null
                    && selectedAge != null
                    && performances != null
                    && selectedPerformance != null
                    && rates != null
                    && selectedRate != null) {

                    // The labels, not the numeric values, are sent: picking position 12 of ages
                    // sends "30 anni" for EtaIngresso, and these three entries overwrite the text
                    // collected in the loop.
                    parameters["EtaIngresso"] = ages!![selectedAge!!].second
                    parameters["RendimentoFondo"] = performances!![selectedPerformance!!].second
                    parameters["AliquotaIrpef"] = rates!![selectedRate!!].second

                    loading = showProgressDialog(requireContext(), true)

                    // Set before the request so the observer accepts the response it produces.
                    canShowResults = true

                    viewModel?.getRows(
                        "simulatorePrevidenzaComplementare",
                            Previdenza_SimulatoreResponse::class.java,
                            parameters)
                }
            }
        }
    }

    /**
     * Builds a NumberPicker over the chosen list inside a dialog; OK stores the picked position
     * and writes its label into the matching field, while Cancel changes neither. The list is
     * dereferenced with !!, so this must run after onCreateView has created it.
     */
    private fun showPicker(pickerType: PickerType) {
        val begin: Int = 0
        var currentValue: Int = 0

        val layout = RelativeLayout(requireContext())
        val picker = NumberPicker(requireContext())

        // Stops the wheel from wrapping from the last entry back to the first.
        picker.wrapSelectorWheel = false

        // One row for each entry of the chosen list
        val values = when (pickerType) {
            PickerType.AGE -> ages
            PickerType.FUND -> performances
            PickerType.IRPEF -> rates
        }
        // Positions run from 0 to size-1, which is 0..3 for the four fund profiles; the displayed
        // array below must have exactly end + 1 entries.
        val end: Int = values!!.size - 1

        picker.maxValue = end
        picker.minValue = begin

        // Placeholder labels sized to the range; the loops below fill each slot with the label at
        // the same position.
        picker.displayedValues = Array(end + 1) { "" }

        when (pickerType) {
            PickerType.AGE -> {
                when {
                    ages != null -> {
                        for (index in ages!!.indices) {
                            picker.displayedValues[index] = ages!![index].second
                        }

                        when {
                            // Reopening the picker starts at the last confirmed position; until
                            // something is chosen, the age and rate pickers start at 0.
                            selectedAge != null -> {
                                picker.value = selectedAge!!
                            }
                        }
                    }
                }
            }

            PickerType.FUND -> {
                when {
                    performances != null -> {
                        for (index in performances!!.indices) {
                            picker.displayedValues[index] = performances!![index].second
                        }

                        when {
                            selectedPerformance != null -> {
                                picker.value = selectedPerformance!!
                            }
                        }
                    }
                }
            }

            PickerType.IRPEF -> {
                when {
                    rates != null -> {
                        for (index in rates!!.indices) {
                            picker.displayedValues[index] = rates!![index].second
                        }

                        when {
                            selectedRate != null -> {
                                picker.value = selectedRate!!
                            }
                        }
                    }
                }
            }
        }

        picker.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.layoutParams = LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        layout.addView(picker)

        android.app.AlertDialog.Builder(requireContext()).apply {
            setTitle(null)
            setView(layout)
            setCancelable(true)
            // picker.value is a list position, so position 0 of ages writes "18 anni" into the age
            // field; that text change also clears any error shown by highlightTextField.
            setPositiveButton(getString(R.string.ok), DialogInterface.OnClickListener { dialogInterface, which ->
                currentValue = picker.value

                when (pickerType) {
                    PickerType.AGE -> {
                        selectedAge = currentValue
                        ageField?.setText(ages!![currentValue].second)
                    }

                    PickerType.FUND -> {
                        selectedPerformance = currentValue
                        performanceField?.setText(performances!![currentValue].second)
                    }

                    PickerType.IRPEF -> {
                        selectedRate = currentValue
                        rateField?.setText(rates!![currentValue].second)
                    }
                }
            })

            // Cancelling keeps the previous selection and field text.
            setNegativeButton(getString(R.string.cancel),  DialogInterface.OnClickListener { dialog, id ->
                dialog.cancel()
            })
        }.show()
    }

    /**
     * Defers populateList to the first global layout of list and removes the listener at once, so
     * the rows are added a single time for this view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        list.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                list.viewTreeObserver.removeOnGlobalLayoutListener(this)
                populateList()
            }
        })

        // Keeps a view model that is already assigned and otherwise creates one scoped to this
        // fragment.
        when {
            viewModel == null -> {
                viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
            }
        }

        // Observed with the view's lifecycle. Any non-null result dismisses the progress dialog; a
        // SimulatorePrevidenzaComplementare result navigates only while canShowResults is set, and
        // otherwise an error is shown if one is present.
        viewModel?.rows?.observe(viewLifecycleOwner) {
            when {
                it != null -> {
                    loading?.dismiss()

                    when {
                        it.success != null && it.success is SimulatorePrevidenzaComplementare -> {
                            val result: SimulatorePrevidenzaComplementare = it.success
                            when {
                                canShowResults -> {
                                    canShowResults = false
                                    // The results screen receives section, sectionItem and the
                                    // result, and both section values are asserted non-null here.
                                    NavHostFragment.findNavController(this).navigate(
                                        SimulatorePrevidenzaComplementareFragmentDirections.actionSimulatorePrevidenzaComplementareToRisultatoSimulatore(
                                            section!!,
                                            sectionItem!!,
                                            result)
                                    )
                                }
                            }
                        }

                        it.error != null -> {
                            showGeneralError(it.error!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * The arguments are read here, before onCreateView uses section and sectionItem for the
     * header.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments

        section = args.section
        sectionItem = args.sectionItem
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = if (layoutId != null) inflater.inflate(layoutId!!, container, false) else inflater.inflate(R.layout.spc_fragment, container, false)

        val mainActivity = activity as MainActivity

        // Pads the content by the activity's top margin; the unchecked cast ties this fragment to
        // MainActivity.
        view.addTopInset(mainActivity.topMargin)

        rootLayout = view.findViewById(R.id.root)

        list = view.findViewById(R.id.list)

        val sectionTitle = view.findViewById(R.id.section_title) as TextView
        // Newlines in the section title are shown as spaces.
        sectionTitle.text = section?.title?.replace("\n", " ")

        if (this.section?.color != null) {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse, so these
            // colors must be in a form it accepts, such as #RRGGBB.
            sectionTitle.setTextColor(Color.parseColor(this.section?.color))
        }

        val sectionItemTitle = view.findViewById(R.id.section_item_title) as TextView
        val sectionItemImage = view.findViewById(R.id.image) as ImageView
        val titleContainer = view.findViewById(R.id.title_container) as ConstraintLayout

        if (this.sectionItem != null) {
            sectionItemTitle.text = this.sectionItem?.title
            if (this.sectionItem?.image != null) {
                // The image name becomes a drawable resource name by replacing dots with
                // underscores, so "icon.png" looks up icon_png; that drawable must exist.
                val imagePath = this.sectionItem?.image?.replace(".", "_")
                val resourceId = resources.getIdentifier(imagePath, "drawable", activity?.packageName)
                sectionItemImage.setImageDrawable(resources.getDrawable(resourceId, null))
                sectionItemImage.visibility = View.VISIBLE
            } else {
                sectionItemImage.visibility = View.GONE
            }
            sectionItemTitle.requestLayout()

            if (this.sectionItem?.backgroundColor != null) {
                titleContainer.setBackgroundColor(Color.parseColor(this.sectionItem?.backgroundColor))
            }
            if (this.sectionItem?.color != null) {
                sectionItemTitle.setTextColor(Color.parseColor(this.sectionItem?.color))
            }
        }

        // Data source

        ages = arrayListOf()
        performances = arrayListOf()
        rates = arrayListOf()

        // 43 ages from 18 to 60; position i stands for age 18 + i.
        for (age in 18..60) {
            ages?.add(Pair(age, "${age} anni"))
        }

        // Four fund profiles at positions 0 to 3; position 2 is Equilibrata (Consigliata).
        performances?.add(Pair(1, "Conservativa"))
        performances?.add(Pair(2, "Moderata"))
        performances?.add(Pair(3, "Equilibrata (Consigliata)"))
        performances?.add(Pair(4, "Dinamica"))

        // Five IRPEF brackets; the first value of each pair repeats the percentage in its label,
        // but only the label is sent.
        rates?.add(Pair(23, "Fino a 15.000 € (23%)"))
        rates?.add(Pair(27, "Da 15.000 a 28.000 € (27%)"))
        rates?.add(Pair(38, "Da 28.000 a 55.000 € (38%)"))
        rates?.add(Pair(41, "Da 55.000 a 75.000 € (41%)"))
        rates?.add(Pair(43, "Oltre 75.000 € (43%)"))

        return view
    }

    /**
     * Detaches the view model observers and unregisters the session observer when the fragment
     * itself is destroyed, not just its view.
     */
    override fun onDestroy() {
        super.onDestroy()

        viewModel?.detachObservers()

        SessionData.removeObserver(sessionDataObserver)
        sessionDataObserver = null
    }

    override fun onPause() {
        super.onPause()

        isFocused = false
    }

    override fun onResume() {
        super.onResume()

        isFocused = true
    }

    /**
     * Builds the form rows in a fixed order: description, age, yearly amount, fund, IRPEF rate and
     * the submit button, registering the four fields in editableFields. It recreates
     * editableFields but appends to list, so it relies on the single call made from the layout
     * listener.
     */
    @SuppressLint("ClickableViewAccessibility", "InflateParams")
    fun populateList() {
        editableFields = arrayListOf()
        var row: View

        row = layoutInflater.inflate(R.layout.cell_description, null)
        val description = row.findViewById(R.id.text) as TextView
        description.text = getString(R.string.spc_excerpt)

        val anchor = row.findViewById(R.id.container) as ConstraintLayout
        // Tapping the description opens DescriptionWebViewActivity with the item title and the
        // full text of an HTML asset; the title color is passed only when the section has one.
        anchor.setOnClickListener {
            val intent = Intent(requireContext(), DescriptionWebViewActivity::class.java)
            intent.putExtra("Arg_Title", sectionItem?.title?.replace("\n", " "))
            // use closes the reader after readText; with no context, the chain yields null and the
            // text extra is null.
            intent.putExtra("Arg_Text", context?.assets?.open("html/spc_info.html")?.bufferedReader().use { it?.readText() })
            if (section?.color != null) {
                intent.putExtra("Arg_TitleColor", section?.color)
            }

            startActivity(intent)
        }

        list.addView(row)

        row = layoutInflater.inflate(R.layout.profile_field, null)
        val ageTitle = row.findViewById(R.id.name) as TextView
        ageTitle.text = getString(R.string.spc_age)
        val ageValue = row.findViewById(R.id.field) as EditText
        ageValue.setTextColor(Color.BLACK)
        ageValue.isEnabled = true
        // The touch listener below consumes every touch, so a tap does not give this field focus;
        // the age picker opens only when the finger lifts.
        ageValue.inputType = InputType.TYPE_CLASS_TEXT
        ageValue.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    showPicker(PickerType.AGE)
                }

            }

            return@setOnTouchListener true
        }

        val ageButton = row.findViewById(R.id.button) as ImageView
        ageButton.visibility = View.VISIBLE
        ageButton.setOnClickListener {

            val intent = Intent(requireContext(), DescriptionWebViewActivity::class.java)
            intent.putExtra("Arg_Title",sectionItem?. title?.replace("\n", " "))
            intent.putExtra("Arg_Text", context?.assets?.open("html/spc_eta_ingresso_info.html")?.bufferedReader().use { it?.readText() })
            if (section?.color != null) {
                intent.putExtra("Arg_TitleColor", section?.color)
            }

            startActivity(intent)
        }

        ageField = ageValue
        list.addView(row)
        editableFields?.add(Pair("EtaIngresso", ageValue))

        row = layoutInflater.inflate(R.layout.profile_field, null)
        val amountTitle = row.findViewById(R.id.name) as TextView
        amountTitle.text = getString(R.string.spc_amount)
        val amountValue = row.findViewById(R.id.field) as EditText
        amountValue.hint = getString(R.string.spc_max_amount)
        amountValue.setTextColor(Color.BLACK)
        amountValue.isEnabled = true
        // The amount is the only field typed directly; the number input type shapes the keyboard,
        // while saveEditableData still checks for digits and the 5164 limit.
        amountValue.inputType = InputType.TYPE_CLASS_NUMBER

        val amountButton = row.findViewById(R.id.button) as ImageView
        amountButton.visibility = View.VISIBLE
        amountButton.setOnClickListener {
            val intent = Intent(requireContext(), DescriptionWebViewActivity::class.java)
            intent.putExtra("Arg_Title", sectionItem?.title?.replace("\n", " "))
            intent.putExtra("Arg_Text", context?.assets?.open("html/spc_versamento_annuo_info.html")?.bufferedReader().use { it?.readText() })
            if (section?.color != null) {
                intent.putExtra("Arg_TitleColor", section?.color)
            }

            startActivity(intent)
        }

        list.addView(row)
        editableFields?.add(Pair("VersamentoAnnuo", amountValue))

        row = layoutInflater.inflate(R.layout.profile_field, null)
        val performanceTitle = row.findViewById(R.id.name) as TextView
        performanceTitle.text = getString(R.string.spc_fund)
        val performanceValue = row.findViewById(R.id.field) as EditText
        performanceValue.setTextColor(Color.BLACK)
        performanceValue.isEnabled = true
        performanceValue.inputType = InputType.TYPE_CLASS_TEXT
        // Same touch handling as the age field, opening the fund picker instead.
        performanceValue.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    showPicker(PickerType.FUND)
                }

            }

            return@setOnTouchListener true
        }

        val performanceButton = row.findViewById(R.id.button) as ImageView
        performanceButton.visibility = View.VISIBLE
        performanceButton.setOnClickListener {

            val intent = Intent(requireContext(), DescriptionWebViewActivity::class.java)
            intent.putExtra("Arg_Title",sectionItem?. title?.replace("\n", " "))
            intent.putExtra("Arg_Text", context?.assets?.open("html/spc_rendimento_fondo_info.html")?.bufferedReader().use { it?.readText() })
            if (section?.color != null) {
                intent.putExtra("Arg_TitleColor", section?.color)
            }

            startActivity(intent)
        }

        performanceField = performanceValue
        list.addView(row)
        editableFields?.add(Pair("RendimentoFondo", performanceValue))

        row = layoutInflater.inflate(R.layout.profile_field, null)
        val rateTitle = row.findViewById(R.id.name) as TextView
        rateTitle.text = getString(R.string.spc_irpef)
        val rateValue = row.findViewById(R.id.field) as EditText
        rateValue.setTextColor(Color.BLACK)
        rateValue.isEnabled = true
        rateValue.inputType = InputType.TYPE_CLASS_TEXT
        rateValue.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    showPicker(PickerType.IRPEF)
                }

            }

            return@setOnTouchListener true
        }

        val rateButton = row.findViewById(R.id.button) as ImageView
        rateButton.visibility = View.VISIBLE
        rateButton.setOnClickListener {

            val intent = Intent(requireContext(), DescriptionWebViewActivity::class.java)
            intent.putExtra("Arg_Title", section?.title?.replace("\n", " "))
            intent.putExtra("Arg_Text", context?.assets?.open("html/spc_aliquota_irpef_info.html")?.bufferedReader().use { it?.readText() })
            if (section?.color != null) {
                intent.putExtra("Arg_TitleColor", section?.color)
            }

            startActivity(intent)
        }

        rateField = rateValue
        list.addView(row)
        editableFields?.add(Pair("AliquotaIrpef", rateValue))

        row = layoutInflater.inflate(R.layout.cell_editdata_button, null)
        val saveButton = row.findViewById(R.id.save_button) as Button
        saveButton.text = getString(R.string.spc_button)
        // Each tap reruns saveEditableData on the current field contents and selections.
        row.findViewById<Button>(R.id.save_button).setOnClickListener {
            saveEditableData()
        }
        list.addView(row)
    }

    /**
     * Resolves an Int as a string resource id, shows a String as it is and falls back to a generic
     * loading error for any other type; no dialog appears when the fragment has no context.
     */
    fun showGeneralError(error: Any) {
        var message: String = when {
            error is Int -> {
                resources.getString(error)
            }

            error is String -> {
                error
            }

            else -> {
                resources.getString(R.string.error_while_loading)
            }
        }

        context?.let {
            val dialogBuilder = AlertDialog.Builder(it)
            dialogBuilder.setMessage(message)
            dialogBuilder.setCancelable(true)
            // The OK handler is empty; the button closes the dialog by itself.
            dialogBuilder.setPositiveButton(
                R.string.ok
            ) { dialog, id ->

            }

            dialogBuilder.show()
        }
    }
}
