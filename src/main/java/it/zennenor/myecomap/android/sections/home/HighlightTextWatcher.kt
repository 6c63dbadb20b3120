package it.zennenor.myecomap.android.sections.home

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import it.zennenor.myecomap.android.R

class HighlightTextWatcher(private val parentView: View?, private val fragment: EditPersonalDataFragment, private val reasonLabel: TextView?, private val editField: EditText): TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        // Restores the normal field background when the user edits the field.
        parentView?.background = fragment.resources.getDrawable(R.drawable.profile_field_background, null)
        reasonLabel?.text = null //Remove error description
        reasonLabel?.visibility = View.GONE
        // The watcher removes itself after the first edit, so the error state is cleared once and
        // the watcher has to be added again each time an error is shown.
        editField.removeTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        //This method is called when text is about to change
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        //This method is called when a char of the field is changed
    }
}
