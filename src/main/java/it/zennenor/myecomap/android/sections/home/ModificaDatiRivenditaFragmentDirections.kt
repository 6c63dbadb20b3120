/*
 * Builds the navigation request from ModificaDatiRivenditaFragment to NuovoTicketFragment,
 * carrying a Section and a category number. The companion factory creates the data class. The
 * navigation component then calls getActionId to pick the route and getArguments to fill the
 * destination's Bundle.
 */
package it.zennenor.myecomap.android.sections.home

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import it.zennenor.myecomap.android.R
import it.norrezo.android.appengine.library.configuration.Section
import java.io.Serializable

class ModificaDatiRivenditaFragmentDirections private constructor() {
  data class ActionModificaDatiRivenditaFragmentToNuovoTicketFragment(
    val section: Section,
    val preselectedCategory: Int = -1
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_modificaDatiRivenditaFragment_to_nuovoTicketFragment

    @Suppress("UNCHECKED_CAST")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // The check runs on Section's class at every call. Parcelable wins over Serializable, and a
      // type implementing neither makes every call throw.
      if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
        result.putParcelable("section", this.section as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
        result.putSerializable("section", this.section as Serializable)
      } else {
        throw UnsupportedOperationException(Section::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // When no category is given, -1 is written, so the key is present in every returned Bundle.
      result.putInt("preselectedCategory", this.preselectedCategory)
      return result
    }
  }

  companion object {
    fun actionModificaDatiRivenditaFragmentToNuovoTicketFragment(section: Section,
        preselectedCategory: Int = -1): NavDirections =
        ActionModificaDatiRivenditaFragmentToNuovoTicketFragment(section, preselectedCategory)
  }
}
