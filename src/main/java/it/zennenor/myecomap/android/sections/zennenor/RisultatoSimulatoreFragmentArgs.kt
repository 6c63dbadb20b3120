/*
 * Carries three values, a Section, a SectionItem and a SimulatorePrevidenzaComplementare, into and
 * out of an Android Bundle. toBundle writes each value under a fixed string key, and fromBundle in
 * the companion reads the same three keys back and rebuilds the object, so the keys and types on
 * both sides must stay in step. Each value is stored as Parcelable when its declared class
 * implements Parcelable, otherwise as Serializable, and any other type ends in
 * UnsupportedOperationException. All three arguments are required: a missing key or a null value
 * makes fromBundle throw rather than return partial arguments.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import it.zennenor.myecomap.android.model.SimulatorePrevidenzaComplementare
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

/**
 * The three properties are non-null and, because this is a data class, take part in equals,
 * hashCode and copy, so two instances built from equal values compare equal.
 */
data class RisultatoSimulatoreFragmentArgs(
  val section: Section,
  val sectionItem: SectionItem,
  val results: SimulatorePrevidenzaComplementare
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // The check looks at the declared class, not the runtime object. Parcelable is tried first, so
    // a type implementing both interfaces is stored as Parcelable, and the cast that follows
    // cannot fail once the check passes.
    if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
      result.putParcelable("section", this.section as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
      result.putSerializable("section", this.section as Serializable)
    } else {
      throw UnsupportedOperationException(Section::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    // sectionItem follows the same Parcelable-then-Serializable order. A throw here discards the
    // half-filled bundle, because it is never returned.
    if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java)) {
      result.putParcelable("sectionItem", this.sectionItem as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
      result.putSerializable("sectionItem", this.sectionItem as Serializable)
    } else {
      throw UnsupportedOperationException(SectionItem::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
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

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): RisultatoSimulatoreFragmentArgs {
      // The class loader is set before any read so that app-defined Parcelable or Serializable
      // values can be unmarshalled. Reading first could fail to find those classes.
      bundle.setClassLoader(RisultatoSimulatoreFragmentArgs::class.java.classLoader)
      val __section : Section?
      if (bundle.containsKey("section")) {
        if (Parcelable::class.java.isAssignableFrom(Section::class.java) ||
            Serializable::class.java.isAssignableFrom(Section::class.java)) {
          // The value comes back untyped and is then cast, so a value of another type stored under
          // "section" raises ClassCastException rather than IllegalArgumentException.
          __section = bundle.get("section") as Section?
        } else {
          throw UnsupportedOperationException(Section::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected separately from a missing key, so the
        // two error messages tell these cases apart.
        if (__section == null) {
          throw IllegalArgumentException("Argument \"section\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"section\" is missing and does not have an android:defaultValue")
      }
      val __sectionItem : SectionItem?
      if (bundle.containsKey("sectionItem")) {
        if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java) ||
            Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
          __sectionItem = bundle.get("sectionItem") as SectionItem?
        } else {
          throw UnsupportedOperationException(SectionItem::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__sectionItem == null) {
          throw IllegalArgumentException("Argument \"sectionItem\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"sectionItem\" is missing and does not have an android:defaultValue")
      }
      val __results : SimulatorePrevidenzaComplementare?
      if (bundle.containsKey("results")) {
        if (Parcelable::class.java.isAssignableFrom(SimulatorePrevidenzaComplementare::class.java) ||
            Serializable::class.java.isAssignableFrom(SimulatorePrevidenzaComplementare::class.java)) {
          __results = bundle.get("results") as SimulatorePrevidenzaComplementare?
        } else {
          throw UnsupportedOperationException(SimulatorePrevidenzaComplementare::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__results == null) {
          throw IllegalArgumentException("Argument \"results\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"results\" is missing and does not have an android:defaultValue")
      }
      // This line is reached only when all three locals are non-null, which lets them be passed to
      // the non-null constructor parameters.
      return RisultatoSimulatoreFragmentArgs(__section, __sectionItem, __results)
    }
  }
}
