/*
 * Builds the navigation requests that leave the DettaglioGaranziaFragment destination. Each nested
 * data class pairs one navigation action id with the arguments that action carries, and callers
 * create them through the companion functions. The result goes to the navigation component, which
 * calls getActionId to pick the graph action and getArguments to get the Bundle passed to the
 * destination. Each getArguments stores every property under a fixed string key. It chooses
 * putParcelable or putSerializable from the property's declared class and throws when neither
 * fits.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.GaranziaNovennale
import it.zennenor.myecomap.android.model.GaranziaTemporaneaCasoMorte
import it.zennenor.myecomap.android.model.GaranziaUnaTantum
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

/**
 * The private constructor makes the companion functions and the nested classes the only entry
 * points, so no instance of the outer class is ever needed.
 */
class DettaglioGaranziaFragmentDirections private constructor() {
  /**
   * The three guarantee properties are nullable, so any mix of them may be absent, while section
   * and sectionItem are always required. As a data class, two instances with equal properties
   * compare equal.
   */
  data class ActionDettaglioGaranziaFragmentToDettaglioPolizzaFragment(
    val novennale: GaranziaNovennale?,
    val temporaneaCasoMorte: GaranziaTemporaneaCasoMorte?,
    val unaTantum: GaranziaUnaTantum?,
    val section: Section,
    val sectionItem: SectionItem
  ) : NavDirections {
    /**
     * Resource id of the navigation graph action. The graph used by the NavController must contain
     * it, or navigating with these directions fails.
     */
    override fun getActionId(): Int = R.id.action_dettaglioGaranziaFragment_to_dettaglioPolizzaFragment

    /**
     * Builds a fresh Bundle on each call. The type checks run against the declared classes, not
     * the runtime values, so each class always takes the same branch. An unsupported class
     * therefore throws here, when the arguments are requested, not when the directions object is
     * built.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable is tested before Serializable, so a class that implements both is stored as
      // Parcelable.
      if (Parcelable::class.java.isAssignableFrom(GaranziaNovennale::class.java)) {
        // The nullable cast lets a null novennale through. The Bundle then holds the key with a
        // null value.
        result.putParcelable("novennale", this.novennale as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(GaranziaNovennale::class.java)) {
        result.putSerializable("novennale", this.novennale as Serializable?)
      } else {
        // The message mentions enums because an enum class extends java.lang.Enum, which
        // implements Serializable, so an enum would take the branch above.
        throw UnsupportedOperationException(GaranziaNovennale::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(GaranziaTemporaneaCasoMorte::class.java)) {
        result.putParcelable("temporaneaCasoMorte", this.temporaneaCasoMorte as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(GaranziaTemporaneaCasoMorte::class.java)) {
        result.putSerializable("temporaneaCasoMorte", this.temporaneaCasoMorte as Serializable?)
      } else {
        throw UnsupportedOperationException(GaranziaTemporaneaCasoMorte::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(GaranziaUnaTantum::class.java)) {
        result.putParcelable("unaTantum", this.unaTantum as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(GaranziaUnaTantum::class.java)) {
        result.putSerializable("unaTantum", this.unaTantum as Serializable?)
      } else {
        throw UnsupportedOperationException(GaranziaUnaTantum::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
        result.putParcelable("section", this.section as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
        result.putSerializable("section", this.section as Serializable?)
      } else {
        throw UnsupportedOperationException(Section::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java)) {
        result.putParcelable("sectionItem", this.sectionItem as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
        result.putSerializable("sectionItem", this.sectionItem as Serializable?)
      } else {
        throw UnsupportedOperationException(SectionItem::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
      }
      // Example: with only unaTantum set, the Bundle has five keys. novennale and
      // temporaneaCasoMorte map to null, and unaTantum, section and sectionItem map to their
      // objects.
      return result
    }
  }

  /**
   * Carries only section and sectionItem. Both are non-null, so the casts below use non-nullable
   * types.
   */
  data class ActionDettaglioGaranziaFragmentToListaAssistitiFragment(
    val section: Section,
    val sectionItem: SectionItem
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_dettaglioGaranziaFragment_to_listaAssistitiFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
        result.putParcelable("section", this.section as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
        result.putSerializable("section", this.section as Serializable)
      } else {
        throw UnsupportedOperationException(Section::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java)) {
        result.putParcelable("sectionItem", this.sectionItem as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
        result.putSerializable("sectionItem", this.sectionItem as Serializable)
      } else {
        throw UnsupportedOperationException(SectionItem::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  /**
   * Adds tipoGaranzia ahead of the section pair, and all three properties are non-null.
   */
  data class ActionDettaglioGaranziaFragmentToListaSinistriFragment(
    val tipoGaranzia: DettaglioGaranziaFragment.TipoGaranziaAssicurativa,
    val section: Section,
    val sectionItem: SectionItem
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_dettaglioGaranziaFragment_to_listaSinistriFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // DettaglioGaranziaFragment.TipoGaranziaAssicurativa goes through the same
      // Parcelable-then-Serializable test as the other classes and is stored under the key
      // tipoGaranzia.
      if (Parcelable::class.java.isAssignableFrom(DettaglioGaranziaFragment.TipoGaranziaAssicurativa::class.java)) {
        result.putParcelable("tipoGaranzia", this.tipoGaranzia as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(DettaglioGaranziaFragment.TipoGaranziaAssicurativa::class.java)) {
        result.putSerializable("tipoGaranzia", this.tipoGaranzia as Serializable)
      } else {
        throw UnsupportedOperationException(DettaglioGaranziaFragment.TipoGaranziaAssicurativa::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
        result.putParcelable("section", this.section as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
        result.putSerializable("section", this.section as Serializable)
      } else {
        throw UnsupportedOperationException(Section::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java)) {
        result.putParcelable("sectionItem", this.sectionItem as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
        result.putSerializable("sectionItem", this.sectionItem as Serializable)
      } else {
        throw UnsupportedOperationException(SectionItem::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  /**
   * These factory functions match the nested constructors one for one. They return the
   * NavDirections interface, so callers depend only on getActionId and getArguments.
   */
  companion object {
    fun actionDettaglioGaranziaFragmentToDettaglioPolizzaFragment(
      novennale: GaranziaNovennale?,
      temporaneaCasoMorte: GaranziaTemporaneaCasoMorte?,
      unaTantum: GaranziaUnaTantum?,
      section: Section,
      sectionItem: SectionItem
    ): NavDirections = ActionDettaglioGaranziaFragmentToDettaglioPolizzaFragment(novennale,
        temporaneaCasoMorte, unaTantum, section, sectionItem)

    fun actionDettaglioGaranziaFragmentToListaAssistitiFragment(section: Section,
        sectionItem: SectionItem): NavDirections =
        ActionDettaglioGaranziaFragmentToListaAssistitiFragment(section, sectionItem)

    fun actionDettaglioGaranziaFragmentToListaSinistriFragment(
      tipoGaranzia: DettaglioGaranziaFragment.TipoGaranziaAssicurativa,
      section: Section,
      sectionItem: SectionItem
    ): NavDirections = ActionDettaglioGaranziaFragmentToListaSinistriFragment(tipoGaranzia,
        section, sectionItem)
  }
}
