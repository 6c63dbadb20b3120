/*
 * Turns navigation requests from the zennenor screen into NavDirections objects, each pairing a
 * fixed action id from R.id with a Bundle of arguments that getArguments builds when asked.
 * Callers use the companion factory functions. These either wrap a bare action id in
 * ActionOnlyNavDirections or build one of the nested data classes holding the values to pass. The
 * nested classes all follow one pattern: for each argument they test whether its declared type is
 * Parcelable or Serializable, store it under a fixed string key, and throw if neither applies. No
 * state is shared between the classes, and each getArguments call builds a fresh Bundle.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.sections.garanzie.DettaglioGaranziaFragment.TipoGaranziaAssicurativa
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

/**
 * Holder for the navigation directions out of the zennenor screen. The private constructor means it
 * is never instantiated and only groups the action types and factory functions.
 */
class ZennenorFragmentDirections private constructor() {
  /**
   * Carries the section and item for the fideiussorie destination. As a data class, two instances
   * with equal section and sectionItem are equal and share a hash code, which matters wherever
   * directions are compared.
   */
  data class ActionZennenorFragmentToGaranzieFideiussorieFragment(
    val section: Section,
    val sectionItem: SectionItem
  ) : NavDirections {
    /**
     * The navigation controller looks up this action id in the graph. It is fixed per class and
     * does not depend on the arguments.
     */
    override fun getActionId(): Int =
      R.id.action_zennenorFragment_to_garanzieFideiussorieFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle
      {
        // A new Bundle is made on every call, so a caller can change the result without affecting
        // later calls.
        val result = Bundle()
        // The test is on the declared class Section, not on the runtime class of this.section, so
        // the same branch is taken for every instance. Parcelable is tried first, so a type that
        // implements both interfaces is stored as a Parcelable.
        if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
          result.putParcelable("section", this.section as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
          // Reached only when Section is not Parcelable. Enums also land here, because every
          // Kotlin or Java enum implements Serializable through java.lang.Enum, which is why the
          // message below accepts enums.
          result.putSerializable("section", this.section as Serializable)
        } else {
          // Throws when the type supports neither form, which aborts getArguments. The partly
          // filled Bundle is never returned.
          throw UnsupportedOperationException(Section::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The same check is repeated for SectionItem under the key sectionItem. It runs only after
        // section was stored, so a failure on section stops before this point.
        if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java)) {
          result.putParcelable("sectionItem", this.sectionItem as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
          result.putSerializable("sectionItem", this.sectionItem as Serializable)
        } else {
          throw UnsupportedOperationException(SectionItem::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The Bundle holds exactly two entries, section and sectionItem, and the destination must
        // read its arguments by these names.
        return result
      }
  }

  /**
   * Takes the same two arguments and keys as the fideiussorie action, and only the action id
   * differs. A change to the bundle layout has to be made in each of these classes separately.
   */
  data class ActionZennenorFragmentToNewsFragment(
    val section: Section,
    val sectionItem: SectionItem
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_zennenorFragment_to_newsFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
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
   * Same section and sectionItem pattern, sent over the documenti action id.
   */
  data class ActionZennenorFragmentToDocumentiFragment(
    val section: Section,
    val sectionItem: SectionItem
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_zennenorFragment_to_documentiFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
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
   * Same section and sectionItem pattern, sent over the contratti action id.
   */
  data class ActionZennenorFragmentToContrattiFragment(
    val section: Section,
    val sectionItem: SectionItem
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_zennenorFragment_to_contrattiFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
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
   * Same section and sectionItem pattern, sent over the insolvenze action id.
   */
  data class ActionZennenorFragmentToInsolvenzeFragment(
    val section: Section,
    val sectionItem: SectionItem
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_zennenorFragment_to_insolvenzeFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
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
   * Adds a third, optional argument, idNotifica, to the usual section and sectionItem pair.
   */
  data class ActionZennenorFragmentToNotificheFragment(
    val section: Section,
    val sectionItem: SectionItem,
    val idNotifica: String?
  ) : NavDirections {
    /**
     * Shares all key names with the no-animation variant below and differs from it only in this
     * id.
     */
    override fun getActionId(): Int =
      R.id.action_zennenorFragment_to_notificheFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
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
        // putString accepts a null value, so a null idNotifica is still written under its key. The
        // receiver then finds the key present with a null value rather than missing.
        result.putString("idNotifica", this.idNotifica)
        return result
      }
  }

  /**
   * Builds the same bundle as ActionZennenorFragmentToNotificheFragment and differs only in the
   * action id. Both must keep identical keys, because the same receiving side reads them.
   */
  data class ActionZennenorFragmentToNotificheFragmentNoAnimation(
    val section: Section,
    val sectionItem: SectionItem,
    val idNotifica: String?
  ) : NavDirections {
    /**
     * This id is the only thing that separates this class from the animated variant. Any
     * difference in how the move is shown comes from what the graph defines for this action.
     */
    override fun getActionId(): Int =
      R.id.action_zennenorFragment_to_notificheFragment_noAnimation

    @Suppress("CAST_NEVER_SUCCEEDS")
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
        result.putString("idNotifica", this.idNotifica)
        return result
      }
  }

  /**
   * Unlike the other actions with arguments, this one takes no sectionItem. It carries the
   * guarantee type first, then the section, under the keys tipoGaranzia and section.
   */
  data class ActionZennenorFragmentToDettaglioGaranziaFragment(
    val tipoGaranzia: TipoGaranziaAssicurativa,
    val section: Section
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_zennenorFragment_to_dettaglioGaranziaFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle
      {
        val result = Bundle()
        // TipoGaranziaAssicurativa goes through the same Parcelable-then-Serializable test. If it
        // is an enum, it takes the Serializable branch.
        if (Parcelable::class.java.isAssignableFrom(TipoGaranziaAssicurativa::class.java)) {
          result.putParcelable("tipoGaranzia", this.tipoGaranzia as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(TipoGaranziaAssicurativa::class.java)) {
          result.putSerializable("tipoGaranzia", this.tipoGaranzia as Serializable)
        } else {
          throw UnsupportedOperationException(TipoGaranziaAssicurativa::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Stored after tipoGaranzia, so an unsupported guarantee type throws before section is
        // examined.
        if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
          result.putParcelable("section", this.section as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
          result.putSerializable("section", this.section as Serializable)
        } else {
          throw UnsupportedOperationException(Section::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Follows the section and sectionItem pattern for the simulator destination.
   */
  data class ActionZennenorFragmentToSimulatorePrevidenzaComplementare(
    val section: Section,
    val sectionItem: SectionItem
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_zennenorFragment_to_simulatorePrevidenzaComplementare

    @Suppress("CAST_NEVER_SUCCEEDS")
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
   * Entry points for callers. Each one returns the NavDirections interface, so callers do not
   * depend on the concrete class behind it.
   */
  companion object {
    /**
     * Destinations that need no arguments use ActionOnlyNavDirections, whose arguments Bundle is
     * empty and whose equality depends only on the action id.
     */
    fun actionZennenorFragmentToAssistenzaSanitariaFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_zennenorFragment_to_assistenzaSanitariaFragment)

    fun actionZennenorFragmentToGaranzieAssicurativeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_zennenorFragment_to_garanzieAssicurativeFragment)

    fun actionZennenorFragmentToFiscoFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_zennenorFragment_to_fiscoFragment)

    /**
     * Factories with arguments just forward them to the constructor. No type check runs here, so
     * an unsupported argument type fails only later, when getArguments is called.
     */
    fun actionZennenorFragmentToGaranzieFideiussorieFragment(section: Section,
        sectionItem: SectionItem): NavDirections = ActionZennenorFragmentToGaranzieFideiussorieFragment(section,
        sectionItem)

    fun actionZennenorFragmentToNewsFragment(section: Section, sectionItem: SectionItem): NavDirections =
        ActionZennenorFragmentToNewsFragment(section, sectionItem)

    fun actionZennenorFragmentToDocumentiFragment(section: Section, sectionItem: SectionItem):
        NavDirections = ActionZennenorFragmentToDocumentiFragment(section, sectionItem)

    fun actionZennenorFragmentToContrattiFragment(section: Section, sectionItem: SectionItem):
        NavDirections = ActionZennenorFragmentToContrattiFragment(section, sectionItem)

    fun actionZennenorFragmentToInsolvenzeFragment(section: Section, sectionItem: SectionItem):
        NavDirections = ActionZennenorFragmentToInsolvenzeFragment(section, sectionItem)

    /**
     * idNotifica may be null. It is passed through unchanged and ends up stored as a null string.
     */
    fun actionZennenorFragmentToNotificheFragment(section: Section, sectionItem: SectionItem,
        idNotifica: String?): NavDirections = ActionZennenorFragmentToNotificheFragment(section,
        sectionItem, idNotifica)

    /**
     * Use this factory instead of the previous one when the same notification arguments should go
     * over the no-animation action.
     */
    fun actionZennenorFragmentToNotificheFragmentNoAnimation(section: Section,
        sectionItem: SectionItem, idNotifica: String?): NavDirections =
        ActionZennenorFragmentToNotificheFragmentNoAnimation(section, sectionItem, idNotifica)

    /**
     * The parameter order here is tipoGaranzia then section, unlike the section-first order of the
     * other factories, so positional calls must follow it.
     */
    fun actionZennenorFragmentToDettaglioGaranziaFragment(tipoGaranzia: TipoGaranziaAssicurativa,
        section: Section): NavDirections = ActionZennenorFragmentToDettaglioGaranziaFragment(tipoGaranzia,
        section)

    fun actionZennenorFragmentToSimulatorePrevidenzaComplementare(section: Section,
        sectionItem: SectionItem): NavDirections = ActionZennenorFragmentToSimulatorePrevidenzaComplementare(section,
        sectionItem)
  }
}
