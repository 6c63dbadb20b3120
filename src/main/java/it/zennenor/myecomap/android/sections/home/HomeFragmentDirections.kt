/*
 * Describes the navigation moves out of the home screen as NavDirections objects, which
 * NavController.navigate reads through getActionId and getArguments. The companion functions are
 * the entry points. Four of them return an ActionOnlyNavDirections that holds only an action id.
 * The Garanzie Fideiussorie and Scadenze moves instead build data classes that also carry a
 * Section and a SectionItem in the arguments Bundle.
 */
package it.zennenor.myecomap.android.sections.home

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import it.zennenor.myecomap.android.R
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

/**
 * The private constructor makes the class only a namespace for the nested action types and the
 * companion factories.
 */
class HomeFragmentDirections private constructor() {
  /**
   * Because this is a data class, two instances with the same section and item compare equal.
   */
  data class ActionHomeFragmentToGaranzieFideiussorieFragment(
    val section: Section,
    val sectionItem: SectionItem
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_homeFragment_to_garanzieFideiussorieFragment

    /**
     * Each cast below runs only after the runtime check confirms that Section or SectionItem
     * implements the target interface, so the static cast warning is silenced.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable wins when a type implements both interfaces. The check is on the declared
      // class, so it picks the same branch on every call.
      if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
        result.putParcelable("section", this.section as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
        result.putSerializable("section", this.section as Serializable)
      } else {
        // Thrown from getArguments when Section implements neither interface, so navigation fails
        // before any arguments are handed over.
        throw UnsupportedOperationException(Section::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // Same Parcelable-then-Serializable choice as for section, stored under the key sectionItem.
      // The receiving side has to read these exact keys.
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

  /**
   * Same shape as the Fideiussorie action and differs only in the action id, so both build
   * identical Bundles.
   */
  data class ActionHomeFragmentToScadenzeFragment(
    val section: Section,
    val sectionItem: SectionItem
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_homeFragment_to_scadenzeFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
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
     * ActionOnlyNavDirections supplies the action id and an empty arguments Bundle.
     */
    fun actionHomeFragmentToDatiRivenditaFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_datiRivenditaFragment)

    fun actionHomeFragmentToProfiloPersonaleFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_profiloPersonaleFragment)

    fun actionHomeFragmentToAssistenzaSanitariaFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_assistenzaSanitariaFragment)

    fun actionHomeFragmentToGaranzieAssicurativeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_garanzieAssicurativeFragment)

    fun actionHomeFragmentToGaranzieFideiussorieFragment(section: Section, sectionItem: SectionItem):
        NavDirections = ActionHomeFragmentToGaranzieFideiussorieFragment(section, sectionItem)

    fun actionHomeFragmentToScadenzeFragment(section: Section, sectionItem: SectionItem):
        NavDirections = ActionHomeFragmentToScadenzeFragment(section, sectionItem)
  }
}
