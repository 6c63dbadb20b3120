/*
 * Carries the three navigation arguments of the Pratica detail screen and converts them to and
 * from an Android Bundle. toBundle writes each value under a fixed key, choosing putParcelable or
 * putSerializable by checking at run time which interface the declared class implements.
 * fromBundle reads the same three keys back and rebuilds the object. The key strings in both
 * methods must stay identical, and every argument is required and non-null.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import it.zennenor.myecomap.android.model.Pratica
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem

import java.io.Serializable

/**
 * Implements NavArgs so that the navArgs delegate in DettaglioPraticaFragment can build it from
 * the fragment's arguments.
 */
data class DettaglioPraticaFragmentArgs(
    val pratica: Pratica,
    val section: Section,
    val sectionItem: SectionItem
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a class that implements both interfaces is stored as a
        // Parcelable; a class that implements neither makes toBundle throw
        // UnsupportedOperationException before any Bundle is returned.
        if (Parcelable::class.java.isAssignableFrom(Pratica::class.java)) {
            result.putParcelable("pratica", this.pratica as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Pratica::class.java)) {
            result.putSerializable("pratica", this.pratica as Serializable)
        } else {
            throw UnsupportedOperationException(Pratica::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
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
        fun fromBundle(bundle: Bundle): DettaglioPraticaFragmentArgs {
            // Sets the class loader so that the Bundle can unmarshal this app's Parcelable and
            // Serializable classes when the values are read.
            bundle.setClassLoader(DettaglioPraticaFragmentArgs::class.java.classLoader)
            val __pratica : Pratica?
            if (bundle.containsKey("pratica")) {
                if (Parcelable::class.java.isAssignableFrom(Pratica::class.java) ||
                        Serializable::class.java.isAssignableFrom(Pratica::class.java)) {
                    // bundle.get returns the stored value untyped. The cast to a nullable type
                    // lets a null through, so the explicit check below can report it with its own
                    // message, while a value of the wrong type fails with ClassCastException.
                    __pratica = bundle.get("pratica") as Pratica?
                } else {
                    throw UnsupportedOperationException(Pratica::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__pratica == null) {
                    throw IllegalArgumentException("Argument \"pratica\" is marked as non-null but was passed a null value.")
                }
            } else {
                // A missing key and a null value fail with different IllegalArgumentException
                // messages, which tells an argument that was never passed apart from one passed as
                // null.
                throw IllegalArgumentException("Required argument \"pratica\" is missing and does not have an android:defaultValue")
            }
            val __section : Section?
            if (bundle.containsKey("section")) {
                if (Parcelable::class.java.isAssignableFrom(Section::class.java) ||
                        Serializable::class.java.isAssignableFrom(Section::class.java)) {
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
            // All three checks have passed, so the values are smart-cast to non-null types here.
            return DettaglioPraticaFragmentArgs(__pratica, __section, __sectionItem)
        }
    }
}
