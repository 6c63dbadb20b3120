/*
 * Holds the two required navigation arguments of the guarantees list screen and converts them to
 * and from a Bundle under the keys "section" and "sectionItem". For each value, both directions
 * check at runtime whether the declared class is Parcelable or Serializable and throw
 * UnsupportedOperationException if it is neither. fromBundle also rejects a missing key or a
 * stored null with IllegalArgumentException. The navArgs delegate in GaranzieFideiussorieFragment
 * builds its args through fromBundle.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

data class GaranzieFideiussorieFragmentArgs(
    val section: Section,
    val sectionItem: SectionItem
) : NavArgs {
    /**
     * The casts below would be flagged at compile time for these declared types. They only run
     * after isAssignableFrom has confirmed the interface at runtime.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a class that implements both interfaces is stored as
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
        fun fromBundle(bundle: Bundle): GaranzieFideiussorieFragmentArgs {
            // With the class loader set, reading the custom Section and SectionItem classes out of
            // the bundle uses the app's loader.
            bundle.setClassLoader(GaranzieFideiussorieFragmentArgs::class.java.classLoader)
            val __section : Section?
            if (bundle.containsKey("section")) {
                if (Parcelable::class.java.isAssignableFrom(Section::class.java) ||
                        Serializable::class.java.isAssignableFrom(Section::class.java)) {
                    // bundle.get returns the value whichever way it was stored, so one cast covers
                    // both the Parcelable and the Serializable path.
                    __section = bundle.get("section") as Section?
                } else {
                    throw UnsupportedOperationException(Section::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected, just like a missing key.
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
            // Both locals are known to be non-null here, because every other path above throws.
            return GaranzieFideiussorieFragmentArgs(__section, __sectionItem)
        }
    }
}
