/*
 * Packs two navigation arguments, a Section and a SectionItem, into a Bundle and rebuilds them
 * from one. toBundle writes each value under its own key, using putParcelable or putSerializable
 * depending on which interface the type implements. fromBundle reads the values back under the
 * same keys, so the strings "section" and "sectionItem" must match in both methods. Both arguments
 * are required. A missing key or a null value throws IllegalArgumentException, and a type that
 * implements neither interface throws UnsupportedOperationException.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

data class ListaAssistitiFragmentArgs(
  val section: Section,
  val sectionItem: SectionItem
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tested before Serializable, so a type implementing both is always stored as a
    // Parcelable. This check is made against the declared class, not the runtime value.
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
    fun fromBundle(bundle: Bundle): ListaAssistitiFragmentArgs {
      // The class loader is set before any read, so that Parcelable classes from this app can be
      // unmarshalled from the bundle.
      bundle.classLoader = ListaAssistitiFragmentArgs::class.java.classLoader
      val __section : Section?
      if (bundle.containsKey("section")) {
        if (Parcelable::class.java.isAssignableFrom(Section::class.java) ||
            Serializable::class.java.isAssignableFrom(Section::class.java)) {
          // bundle.get returns whichever form toBundle stored. The cast is to a nullable type, so
          // a stored null passes the cast and is caught by the explicit check below.
          __section = bundle.get("section") as Section?
        } else {
          throw UnsupportedOperationException(Section::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__section == null) {
          throw IllegalArgumentException("Argument \"section\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"section\" is missing and does not have an android:defaultValue")
      }
      // This follows the same steps as section: first the key must exist, then the type check
      // runs, then a null value is rejected.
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
      // Both locals are proven non-null by this point, so they are passed straight to the
      // constructor.
      return ListaAssistitiFragmentArgs(__section, __sectionItem)
    }
  }
}
