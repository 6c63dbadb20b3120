/*
 * Defines the navigation actions that leave the garanzie section screen. The private constructor
 * leaves the companion functions as the only entry points. One action carries a Section and a
 * SectionItem in its arguments bundle. The other carries only its action id.
 * GaranzieFragment.openSectionItem picks between them, and the receiving list fragment decodes the
 * bundle with GaranzieFideiussorieFragmentArgs.fromBundle.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import it.zennenor.myecomap.android.R
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

class GaranzieFragmentDirections private constructor() {
  data class ActionGaranzieFragmentToGaranzieFideiussorieFragmentFromGaranzie(
    val section: Section,
    val sectionItem: SectionItem
  ) : NavDirections {
    /**
     * The navigation graph resolves this id to the destination.
     */
    override fun getActionId(): Int = R.id.action_garanzieFragment_to_garanzieFideiussorieFragmentFromGaranzie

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
     * This action has no arguments, so the bundle it supplies is empty.
     */
    fun actionGaranzieFragmentToGaranzieAssicurativeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_garanzieFragment_to_garanzieAssicurativeFragment)

    /**
     * The return type is the NavDirections interface, so callers pass the result straight to
     * NavController.navigate without naming the concrete class.
     */
    fun actionGaranzieFragmentToGaranzieFideiussorieFragmentFromGaranzie(
      section: Section,
      sectionItem: SectionItem
    ):
        NavDirections = ActionGaranzieFragmentToGaranzieFideiussorieFragmentFromGaranzie(section,
        sectionItem)
  }
}
