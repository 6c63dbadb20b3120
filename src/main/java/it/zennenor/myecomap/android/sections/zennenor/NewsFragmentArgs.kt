/*
 * Holds the two required navigation arguments, section and sectionItem, and converts them to and
 * from a Bundle under the keys "section" and "sectionItem". toBundle chooses putParcelable or
 * putSerializable by checking the declared type, and Parcelable wins when both apply. fromBundle
 * reverses this. A missing key or a null value makes fromBundle throw IllegalArgumentException.
 * Either method throws UnsupportedOperationException when the type implements neither interface.
 * The keys in the two methods must stay identical, or a round trip fails as a missing argument.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

data class NewsFragmentArgs(
  val section: Section,
  val sectionItem: SectionItem
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // The check is made on the declared class Section, not on the value, so every call takes the
    // same branch.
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
    fun fromBundle(bundle: Bundle): NewsFragmentArgs {
      // Set before reading so that Parcelable values of app classes can be unmarshalled with the
      // right class loader.
      bundle.setClassLoader(NewsFragmentArgs::class.java.classLoader)
      val __section : Section?
      if (bundle.containsKey("section")) {
        if (Parcelable::class.java.isAssignableFrom(Section::class.java) ||
            Serializable::class.java.isAssignableFrom(Section::class.java)) {
          // A stored value of another type fails this cast with ClassCastException rather than
          // IllegalArgumentException.
          __section = bundle.get("section") as Section?
        } else {
          throw UnsupportedOperationException(Section::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected just like a missing key.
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
      return NewsFragmentArgs(__section, __sectionItem)
    }
  }
}
