/*
 * Holds the two navigation arguments, a Section and a SectionItem, and converts them to and from a
 * Bundle under the keys "section" and "sectionItem". toBundle picks putParcelable or
 * putSerializable by checking each type at run time, and fromBundle reads the same keys back, so
 * the two must agree on key names. Both arguments are required: a missing key or a null value
 * makes fromBundle throw.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

data class IndiciSinteticiFragmentArgs(
  public val section: Section,
  public val sectionItem: SectionItem
) : NavArgs {
  /**
   * Parcelable is tested first, so a type that is both Parcelable and Serializable is written as
   * Parcelable. A type that is neither throws UnsupportedOperationException.
   */
  public fun toBundle(): Bundle {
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

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): IndiciSinteticiFragmentArgs {
      // Gives the bundle this class's class loader so the app's own classes stored in it can be
      // unmarshalled.
      bundle.setClassLoader(IndiciSinteticiFragmentArgs::class.java.classLoader)
      val __section : Section?
      if (bundle.containsKey("section")) {
        if (Parcelable::class.java.isAssignableFrom(Section::class.java) ||
            Serializable::class.java.isAssignableFrom(Section::class.java)) {
          // bundle.get returns the value however it was stored, so one cast covers both the
          // Parcelable and the Serializable case.
          __section = bundle.get("section") as Section?
        } else {
          throw UnsupportedOperationException(Section::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__section == null) {
          throw IllegalArgumentException("Argument \"section\" is marked as non-null but was passed a null value.")
        }
      } else {
        // A different message separates a missing key from a key that is present but holds null.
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
      return IndiciSinteticiFragmentArgs(__section, __sectionItem)
    }
  }
}
