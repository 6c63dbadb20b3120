/*
 * Builds the navigation request from the fisco screen to the IndiciSintetici screen, carrying a
 * Section and a SectionItem. The companion factory returns the action typed as NavDirections. When
 * navigating, the navigation library reads getActionId for the route and getArguments for the
 * Bundle passed to the destination.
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
 * The private constructor leaves the companion factory as the only entry point.
 */
class FiscoFragmentDirections private constructor() {
  companion object {
    fun actionFiscoFragmentToIndiciSinteticiFragment(section: Section, sectionItem: SectionItem):
        NavDirections = ActionFiscoFragmentToIndiciSinteticiFragment(section, sectionItem)
  }

  data class ActionFiscoFragmentToIndiciSinteticiFragment(
    val section: Section,
    val sectionItem: SectionItem
  ) : NavDirections {
    override fun getArguments(): Bundle
      {
        val result = Bundle()
        // The checks test the declared classes, not the runtime objects, so the same branch is
        // taken on every call. Parcelable wins when both interfaces apply.
        if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
          result.putParcelable("section", this.section as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
          result.putSerializable("section", this.section as Serializable)
        } else {
          // Throws when neither interface applies, so navigation fails while the Bundle is being
          // built.
          throw UnsupportedOperationException(Section::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The same rule applies to the item, which is stored under "sectionItem".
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

    /**
     * Names the graph action whose destination receives the Bundle above.
     */
    override fun getActionId(): Int =
      R.id.action_fiscoFragment_to_indiciSinteticiFragment
  }
}
