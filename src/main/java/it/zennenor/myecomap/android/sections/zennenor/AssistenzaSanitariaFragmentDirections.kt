/*
 * Carries the navigation from the health-assistance list to the practices screen of one covered
 * person. The companion factory builds the action from a person id, the section config and the
 * section item. getArguments packs them into a Bundle under the names "idAssistito", "section" and
 * "sectionItem". For each object it checks at runtime whether its class implements Parcelable,
 * then Serializable, and throws if it implements neither.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import it.zennenor.myecomap.android.R
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

/**
 * The private constructor leaves the companion factory as the only way to build an action.
 */
class AssistenzaSanitariaFragmentDirections private constructor() {
  data class ActionAssistenzaSanitariaFragmentToLeTuePraticheFragment(
    val idAssistito: Int,
    val section: Section,
    val sectionItem: SectionItem
  ) : NavDirections {
    /**
     * Names the navigation action that the controller runs with these arguments.
     */
    override fun getActionId(): Int =
        R.id.action_assistenzaSanitariaFragment_to_leTuePraticheFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("idAssistito", this.idAssistito)
      // Parcelable is checked first, so a class implementing both interfaces is stored as
      // Parcelable.
      if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
        result.putParcelable("section", this.section as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
        result.putSerializable("section", this.section as Serializable)
      } else {
        // A Section class that implements neither interface makes every navigation through this
        // action fail with this exception.
        throw UnsupportedOperationException(Section::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // SectionItem goes through the same Parcelable-then-Serializable check as Section.
      if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java)) {
        result.putParcelable("sectionItem", this.sectionItem as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
        result.putSerializable("sectionItem", this.sectionItem as Serializable)
      } else {
        throw UnsupportedOperationException(SectionItem::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    /**
     * Returned as NavDirections, so callers pass it straight to navigate.
     */
    fun actionAssistenzaSanitariaFragmentToLeTuePraticheFragment(
      idAssistito: Int,
      section: Section,
      sectionItem: SectionItem
    ): NavDirections =
        ActionAssistenzaSanitariaFragmentToLeTuePraticheFragment(idAssistito, section, sectionItem)
  }
}
