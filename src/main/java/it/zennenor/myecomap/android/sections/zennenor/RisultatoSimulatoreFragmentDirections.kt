/*
 * Describes one navigation action, R.id.action_risultatoSimulatoreFragment_to_nuovoTicketFragment,
 * as a NavDirections object that holds the action id and its argument bundle. Callers get it from
 * the companion factory and hand it to navigation, which reads getActionId and getArguments.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import it.zennenor.myecomap.android.R
import it.norrezo.android.appengine.library.configuration.Section
import java.io.Serializable

class RisultatoSimulatoreFragmentDirections private constructor() {
  /**
   * preselectedCategory defaults to -1 whenever the caller leaves it out, both here and in the
   * companion factory.
   */
  data class ActionRisultatoSimulatoreFragmentToNuovoTicketFragment(
    val section: Section,
    val preselectedCategory: Int = -1
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_risultatoSimulatoreFragment_to_nuovoTicketFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
        result.putParcelable("section", this.section as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
        result.putSerializable("section", this.section as Serializable)
      } else {
        throw UnsupportedOperationException(Section::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // The int is always written, so the receiving side finds the key even when the default of -1
      // was kept.
      result.putInt("preselectedCategory", this.preselectedCategory)
      return result
    }
  }

  companion object {
    fun actionRisultatoSimulatoreFragmentToNuovoTicketFragment(
      section: Section,
      preselectedCategory: Int = -1
    ): NavDirections = ActionRisultatoSimulatoreFragmentToNuovoTicketFragment(section,
        preselectedCategory)
  }
}
