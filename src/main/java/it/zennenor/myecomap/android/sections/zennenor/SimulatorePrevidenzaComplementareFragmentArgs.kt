/*
 * Packs a Section and a SectionItem into a Bundle and unpacks them again. toBundle writes the keys
 * "section" and "sectionItem", and fromBundle reads the same keys after setting the bundle's class
 * loader, so both sides must agree for the arguments to survive the round trip. Each value is
 * stored as Parcelable if its declared class implements that interface, otherwise as Serializable.
 * When neither applies, UnsupportedOperationException is thrown. Both arguments are required, and
 * fromBundle never returns an instance with a value missing.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

data class SimulatorePrevidenzaComplementareFragmentArgs(
  val section: Section,
  val sectionItem: SectionItem
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked before Serializable, so a class implementing both is always stored as
    // Parcelable.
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

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SimulatorePrevidenzaComplementareFragmentArgs {
      // Setting the class loader first lets the bundle resolve app classes when it unmarshals the
      // stored values.
      bundle.setClassLoader(SimulatorePrevidenzaComplementareFragmentArgs::class.java.classLoader)
      val __section : Section?
      if (bundle.containsKey("section")) {
        if (Parcelable::class.java.isAssignableFrom(Section::class.java) ||
            Serializable::class.java.isAssignableFrom(Section::class.java)) {
          // The untyped value is cast to Section?, so a value of a different type under this key
          // fails with ClassCastException.
          __section = bundle.get("section") as Section?
        } else {
          throw UnsupportedOperationException(Section::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A present-but-null value and a missing key are reported with different
        // IllegalArgumentException messages.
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
      // Both locals are known to be non-null here, because every other path above has already
      // thrown.
      return SimulatorePrevidenzaComplementareFragmentArgs(__section, __sectionItem)
    }
  }
}
