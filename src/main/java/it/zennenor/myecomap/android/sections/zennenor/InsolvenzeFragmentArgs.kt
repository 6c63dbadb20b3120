/*
 * Carries a Section and a SectionItem as navigation arguments and moves them into and out of an
 * Android Bundle under the keys "section" and "sectionItem". toBundle chooses putParcelable or
 * putSerializable by checking at runtime which interface each declared type implements. fromBundle
 * reads the same keys back, so the keys and types on both sides must stay matched. fromBundle
 * throws IllegalArgumentException for a missing key or a null value, and a type that implements
 * neither interface raises UnsupportedOperationException in both directions.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

/**
 * As a data class, two instances holding equal section and sectionItem values compare equal and
 * share a hash code.
 */
data class InsolvenzeFragmentArgs(val section: Section, val sectionItem: SectionItem) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type that implements both interfaces is stored as
        // Parcelable. The check is made on the declared class, which is why the value still needs
        // an explicit cast.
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

    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): InsolvenzeFragmentArgs {
            // The class loader is set before any read so that the app's own Parcelable or
            // Serializable classes can be resolved when the bundle is unparcelled.
            bundle.classLoader = InsolvenzeFragmentArgs::class.java.classLoader
            val __section : Section?
            if (bundle.containsKey("section")) {
                if (Parcelable::class.java.isAssignableFrom(Section::class.java) || Serializable::class.java.isAssignableFrom(Section::class.java)) {
                    // bundle.get returns the value in whichever form it was stored, so a value
                    // written by either branch of toBundle reads back here. A stored value of
                    // another type fails this cast with ClassCastException.
                    __section = bundle.get("section") as Section?
                } else {
                    throw UnsupportedOperationException(Section::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__section == null) {
                    throw IllegalArgumentException("Argument \"section\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"section\" is missing and does not have an android:defaultValue")
            }
            val __sectionItem : SectionItem?
            if (bundle.containsKey("sectionItem")) {
                if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java) || Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
                    __sectionItem = bundle.get("sectionItem") as SectionItem?
                } else {
                    throw UnsupportedOperationException(SectionItem::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__sectionItem == null) {
                    throw IllegalArgumentException("Argument \"sectionItem\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"sectionItem\" is missing and does not have an android:defaultValue")
            }
            // Both locals are non-null at this point, because every other path above has already
            // thrown.
            return InsolvenzeFragmentArgs(__section, __sectionItem)
        }
    }
}
