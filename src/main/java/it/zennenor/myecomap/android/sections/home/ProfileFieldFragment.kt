/*
 * Shows one profile field, made of a name label, a reason text and an editable input, all taken
 * from the profile_field layout. newInstance only calls the constructor and passes no arguments,
 * so callers must fill the views after onCreateView.
 */
package it.zennenor.myecomap.android.sections.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import it.zennenor.myecomap.android.R

class ProfileFieldFragment: Fragment() {
  companion object {

    @JvmStatic
    fun newInstance(): ProfileFieldFragment {

      return ProfileFieldFragment()
    }
  }

  /**
   * These are lateinit and are assigned only in onCreateView, so reading them earlier throws.
   */
  lateinit var name: TextView
  lateinit var reason: TextView
  lateinit var field: EditText

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    val fragmentLayout = inflater.inflate(R.layout.profile_field, container, false)

    name = fragmentLayout.findViewById(R.id.name)
    reason = fragmentLayout.findViewById(R.id.reason)
    field = fragmentLayout.findViewById(R.id.field)

    return fragmentLayout
  }
}
