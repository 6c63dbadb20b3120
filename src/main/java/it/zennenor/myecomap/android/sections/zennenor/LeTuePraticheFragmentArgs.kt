/*
 * Carries three navigation arguments, an integer id plus a Section and a SectionItem, and converts
 * them to and from a Bundle. toBundle writes them under the keys "idAssistito", "section" and
 * "sectionItem". fromBundle reads the same keys back into a new instance, so the two methods must
 * keep the same key names. Each object is stored as Parcelable or as Serializable, chosen by
 * checking its class at runtime. A missing key or a null object makes fromBundle throw
 * IllegalArgumentException, and a class that is neither type makes either method throw
 * UnsupportedOperationException.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

data class LeTuePraticheFragmentArgs(
    val idAssistito: Int,
    val section: Section,
    val sectionItem: SectionItem
) : NavArgs {
    /**
     * Builds a new Bundle on each call. If a class check fails midway, the exception discards the
     * partly filled Bundle.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("idAssistito", this.idAssistito)
        // The check is on the declared class, not on the instance, so every instance takes the
        // same branch. Parcelable wins when a class implements both interfaces.
        if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
            result.putParcelable("section", this.section as Parcelable)
        } else {
            // Only reached when Section is not Parcelable, so this throws before anything is
            // stored under "section".
            if (!Serializable::class.java.isAssignableFrom(Section::class.java)) {
                throw UnsupportedOperationException(Section::class.java
                    .name + " must implement Parcelable or Serializable or must" +
                        " be an Enum.")
            }
            result.putSerializable("section", this.section as Serializable)
        }
        if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java)) {
            result.putParcelable("sectionItem", this.sectionItem as Parcelable)
        } else {
            if (!Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
                throw UnsupportedOperationException(SectionItem::class.java
                    .name + " must implement Parcelable or Serializable or must" +
                        " be an Enum.")
            }
            result.putSerializable("sectionItem", this.sectionItem as Serializable)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LeTuePraticheFragmentArgs {
            // Sets the Bundle's class loader to the one that loaded this class, so that Parcelable
            // or Serializable objects of app classes can be rebuilt when read.
            bundle.classLoader = LeTuePraticheFragmentArgs::class.java.classLoader
            val __idAssistito : Int
            // getInt returns 0 for an absent key, so containsKey is what tells "missing" apart
            // from a stored 0.
            if (bundle.containsKey("idAssistito")) {
                __idAssistito = bundle.getInt("idAssistito")
            } else {
                throw IllegalArgumentException("Required argument \"idAssistito\" is missing and does not have an android:defaultValue")
            }
            val __section : Section
            if (bundle.containsKey("section")) {
                val section : Section?
                if (Parcelable::class.java.isAssignableFrom(Section::class.java) || Serializable::class.java.isAssignableFrom(Section::class.java)) {
                    // bundle.get returns whatever was stored under the key. An object of another
                    // class there fails this cast with ClassCastException, not with the checks
                    // below.
                    section = bundle.get("section") as Section?
                } else {
                    throw UnsupportedOperationException(Section::class.java.name +
                            " must implement Parcelable or Serializable or must" +
                            " be an Enum.")
                }
                // Covers a key that is present but holds null, for example after
                // putParcelable("section", null).
                if (section == null) {
                    throw IllegalArgumentException("Argument \"section\" is marked as non-null but was passed a null value.")
                }
                __section = section
            } else {
                throw IllegalArgumentException("Required argument \"section\" is missing and does not have an android:defaultValue")
            }
            val __sectionItem : SectionItem
            if (bundle.containsKey("sectionItem")) {
                val sectionItem : SectionItem?
                if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java) || Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
                    sectionItem = bundle.get("sectionItem") as SectionItem?
                } else {
                    throw UnsupportedOperationException(SectionItem::class.java.name +
                            " must implement Parcelable or Serializable or must" +
                            " be an Enum.")
                }
                if (sectionItem == null) {
                    throw IllegalArgumentException("Argument \"sectionItem\" is marked as non-null but was passed a null value.")
                }
                __sectionItem = sectionItem
            } else {
                throw IllegalArgumentException("Required argument \"sectionItem\" is missing and does not have an android:defaultValue")
            }
            // Built only after all three keys have passed their checks.
            return LeTuePraticheFragmentArgs(__idAssistito, __section, __sectionItem)
        }
    }
}
