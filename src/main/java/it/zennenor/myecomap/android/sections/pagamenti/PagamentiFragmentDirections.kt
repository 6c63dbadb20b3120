/*
 * Builds the navigation actions that lead from the Pagamenti screen to four destinations:
 * scadenze, fatture, note di credito and bollettini. Each nested data class holds one Section and
 * one SectionItem and pairs them with a fixed action id. The navigation library reads getActionId
 * and getArguments to move to the destination with those two values. The companion factory
 * functions build these classes and return them as the general NavDirections type.
 */
package it.zennenor.myecomap.android.sections.pagamenti

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import it.zennenor.myecomap.android.R
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

/**
 * The private constructor stops the outer class from being created, so it only groups the nested
 * directions and the companion.
 */
class PagamentiFragmentDirections private constructor() {
  /**
   * Action to the bollettini destination. As a data class, two instances with equal section and
   * sectionItem are equal.
   */
  data class ActionPagamentiFragmentToBollettiniFragment(
    val section: Section,
    val sectionItem: SectionItem
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_pagamentiFragment_to_bollettiniFragment

    /**
     * Each call builds a new Bundle. The branch depends on the declared class Section, not on the
     * runtime object, so every call takes the same path. If Section implements Parcelable, the
     * value goes in with putParcelable. If it implements Serializable instead, it goes in with
     * putSerializable. Otherwise the call throws UnsupportedOperationException and returns
     * nothing. The same check then runs for SectionItem. Renaming the "section" or "sectionItem"
     * key changes the name under which the destination finds the value.
     */
    override fun getArguments(): Bundle
      {
        val result = Bundle()
        // Parcelable is tested first, so a type that implements both interfaces is always stored
        // as a Parcelable.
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

  /**
   * Action to the fatture destination. It packs its arguments the same way as the bollettini
   * action and differs only in the action id.
   */
  data class ActionPagamentiFragmentToFattureFragment(
    val section: Section,
    val sectionItem: SectionItem
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_pagamentiFragment_to_fattureFragment

    override fun getArguments(): Bundle
      {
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

  /**
   * Action to the note di credito destination. Only the action id differs from the other three.
   */
  data class ActionPagamentiFragmentToNoteDiCreditoFragment(
    val section: Section,
    val sectionItem: SectionItem
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_pagamentiFragment_to_noteDiCreditoFragment

    override fun getArguments(): Bundle
      {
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

  /**
   * Action to the scadenze destination. Only the action id differs from the other three.
   */
  data class ActionPagamentiFragmentToScadenzeFragment(
    val section: Section,
    val sectionItem: SectionItem
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_pagamentiFragment_to_scadenzeFragment

    override fun getArguments(): Bundle
      {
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

  /**
   * These functions return NavDirections rather than the concrete class, so callers do not depend
   * on the nested types.
   */
  companion object {
    public fun actionPagamentiFragmentToScadenzeFragment(section: Section, sectionItem: SectionItem):
        NavDirections = ActionPagamentiFragmentToScadenzeFragment(section, sectionItem)

    public fun actionPagamentiFragmentToFattureFragment(section: Section, sectionItem: SectionItem):
        NavDirections = ActionPagamentiFragmentToFattureFragment(section, sectionItem)

    public fun actionPagamentiFragmentToNoteDiCreditoFragment(section: Section,
        sectionItem: SectionItem): NavDirections = ActionPagamentiFragmentToNoteDiCreditoFragment(section,
        sectionItem)

    public fun actionPagamentiFragmentToBollettiniFragment(section: Section, sectionItem: SectionItem):
        NavDirections = ActionPagamentiFragmentToBollettiniFragment(section, sectionItem)
  }
}
