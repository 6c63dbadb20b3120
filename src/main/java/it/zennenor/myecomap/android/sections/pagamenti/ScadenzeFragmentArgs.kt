/*
 * Holds ScadenzeFragment's two required navigation arguments and converts them to and from a
 * Bundle under the keys "section" and "sectionItem". toBundle chooses putParcelable or
 * putSerializable by checking at runtime which interface the declared class implements. fromBundle
 * reads the values back and throws if a key is absent, if its value is null, or if the type
 * supports neither interface. Both methods must agree on the key strings for a round trip to work.
 */
package it.zennenor.myecomap.android.sections.pagamenti

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem

import java.io.Serializable

data class ScadenzeFragmentArgs(
    val section: Section,
    val sectionItem: SectionItem
) : NavArgs {
    /**
     * Parcelable is tested first, so a type that implements both interfaces is stored as
     * Parcelable.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
            result.putParcelable("section", this.section as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
            result.putSerializable("section", this.section as Serializable)
        } else {
            // The check depends only on the class, so if it fails here, it fails on every call.
            throw UnsupportedOperationException(Section::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        // sectionItem goes through the same selection as section, with Parcelable again taking
        // priority.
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

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ScadenzeFragmentArgs {
            // Setting the class loader lets the bundle instantiate the app's own argument classes
            // when it unparcels them.
            bundle.setClassLoader(ScadenzeFragmentArgs::class.java.classLoader)
            val __section : Section?
            if (bundle.containsKey("section")) {
                if (Parcelable::class.java.isAssignableFrom(Section::class.java) ||
                        Serializable::class.java.isAssignableFrom(Section::class.java)) {
                    // bundle.get returns whichever form was stored, and the cast throws
                    // ClassCastException if the key holds a value of another type.
                    __section = bundle.get("section") as Section?
                } else {
                    throw UnsupportedOperationException(Section::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected separately from a missing key.
                if (__section == null) {
                    throw IllegalArgumentException("Argument \"section\" is marked as non-null but was passed a null value.")
                }
            } else {
                // No default value exists, so a missing key is fatal.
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
            // Both values are non-null at this point because every null path has thrown above.
            return ScadenzeFragmentArgs(__section, __sectionItem)
        }
    }
}
