/*
 * Builds the NavDirections for the action
 * R.id.action_simulatorePrevidenzaComplementare_to_risultatoSimulatore, carrying a Section, a
 * SectionItem and a SimulatorePrevidenzaComplementare. getArguments stores them under "section",
 * "sectionItem" and "results", the same keys RisultatoSimulatoreFragmentArgs.fromBundle requires.
 * Renaming a key on only one side makes that read throw IllegalArgumentException for a missing
 * argument. Callers use the companion factory, which returns the action typed as NavDirections.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.SimulatorePrevidenzaComplementare
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

/**
 * The private constructor means this outer class is never instantiated; only its nested action
 * type and companion factory are used.
 */
class SimulatorePrevidenzaComplementareFragmentDirections private constructor() {
  data class ActionSimulatorePrevidenzaComplementareToRisultatoSimulatore(
    val section: Section,
    val sectionItem: SectionItem,
    val results: SimulatorePrevidenzaComplementare
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_simulatorePrevidenzaComplementare_to_risultatoSimulatore

    /**
     * A new Bundle is built on every call, so changing the returned bundle does not alter this
     * action's properties.
     */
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
      // results follows the same Parcelable-first rule. An unsupported type throws when the
      // arguments are requested, not when the action is created.
      if (Parcelable::class.java.isAssignableFrom(SimulatorePrevidenzaComplementare::class.java)) {
        result.putParcelable("results", this.results as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(SimulatorePrevidenzaComplementare::class.java)) {
        result.putSerializable("results", this.results as Serializable)
      } else {
        throw UnsupportedOperationException(SimulatorePrevidenzaComplementare::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun actionSimulatorePrevidenzaComplementareToRisultatoSimulatore(
      section: Section,
      sectionItem: SectionItem,
      results: SimulatorePrevidenzaComplementare
    ): NavDirections = ActionSimulatorePrevidenzaComplementareToRisultatoSimulatore(section,
        sectionItem, results)
  }
}
