/*
 * Holds the two required navigation arguments and converts them to and from a Bundle under the
 * keys "section" and "sectionItem". toBundle writes each value as Parcelable if its declared class
 * implements Parcelable, otherwise as Serializable, and throws UnsupportedOperationException if it
 * implements neither. fromBundle applies the same type check and rejects a missing key or a null
 * value with IllegalArgumentException. Because of this, a returned instance always carries two
 * non-null values.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem

import java.io.Serializable

data class DocumentiFragmentArgs(
    val section: Section,
    val sectionItem: SectionItem
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The choice depends on the declared class, not the runtime object. Parcelable wins when a
        // class implements both interfaces.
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
        fun fromBundle(bundle: Bundle): DocumentiFragmentArgs {
            // Points the bundle at the app's class loader so stored Parcelable values of these
            // classes can be unmarshalled.
            bundle.classLoader = DocumentiFragmentArgs::class.java.classLoader
            val __section : Section?
            if (bundle.containsKey("section")) {
                if (Parcelable::class.java.isAssignableFrom(Section::class.java) ||
                        Serializable::class.java.isAssignableFrom(Section::class.java)) {
                    // The stored value is cast to the declared type, so a value of another type
                    // under this key fails with a cast error.
                    __section = bundle.get("section") as Section?
                } else {
                    throw UnsupportedOperationException(Section::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key stored with a null value counts as present, so it is rejected separately
                // from an absent key, with its own message.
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
            // Both values are non-null here, since every other path has thrown.
            return DocumentiFragmentArgs(__section, __sectionItem)
        }
    }
}
