/*
 * Describes the single navigation move from the personal-data editor to the new-ticket screen. The
 * factory builds a data class whose getArguments stores the Section and the preselectedCategory
 * integer. The Section goes in as a Parcelable if its class implements that interface, otherwise
 * as a Serializable.
 */
package it.zennenor.myecomap.android.sections.home

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import it.zennenor.myecomap.android.R
import it.norrezo.android.appengine.library.configuration.Section
import java.io.Serializable

class ModificaDatiPersonaliFragmentDirections private constructor() {
  data class ActionModificaDatiPersonaliFragmentToNuovoTicketFragment(
    val section: Section,
    val preselectedCategory: Int = -1
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_modificaDatiPersonaliFragment_to_nuovoTicketFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
        result.putParcelable("section", this.section as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
        result.putSerializable("section", this.section as Serializable)
      } else {
        // Raised when Section implements neither interface, before any Bundle is returned.
        throw UnsupportedOperationException(Section::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // Always written, so the receiver sees -1 rather than a missing key when no category was
      // chosen.
      result.putInt("preselectedCategory", this.preselectedCategory)
      return result
    }
  }

  companion object {
    fun actionModificaDatiPersonaliFragmentToNuovoTicketFragment(
      section: Section,
      preselectedCategory: Int = -1
    ): NavDirections = ActionModificaDatiPersonaliFragmentToNuovoTicketFragment(section,
        preselectedCategory)
  }
}
