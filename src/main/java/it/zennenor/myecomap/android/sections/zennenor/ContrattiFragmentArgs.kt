/*
 * Carries two navigation arguments, a Section and a SectionItem, to and from an Android Bundle
 * under the keys "section" and "sectionItem". toBundle stores each value as Parcelable when its
 * declared class implements Parcelable, otherwise as Serializable, and throws
 * UnsupportedOperationException when the class implements neither. fromBundle reads the same keys
 * back, and it requires each one to be present and non-null. The key strings in both methods must
 * stay identical, because fromBundle reads only what toBundle writes.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

data class ContrattiFragmentArgs(
    val section: Section,
    val sectionItem: SectionItem
) : NavArgs {
    fun toBundle(): Bundle {
        val __result = Bundle()
        // The check is made on the declared class, not on the runtime value, so every instance
        // takes the same branch. Parcelable is tried first, so a class that implements both
        // interfaces is stored as Parcelable.
        if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
            __result.putParcelable("section", this.section as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
            __result.putSerializable("section", this.section as Serializable)
        } else {
            // Reaching this branch means Section implements neither interface, so no Bundle can be
            // built at all.
            throw UnsupportedOperationException(Section::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The same rule is applied to sectionItem on its own, so a failure on either argument
        // aborts the whole Bundle.
        if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java)) {
            __result.putParcelable("sectionItem", this.sectionItem as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
            __result.putSerializable("sectionItem", this.sectionItem as Serializable)
        } else {
            throw UnsupportedOperationException(SectionItem::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return __result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ContrattiFragmentArgs {
            // Setting the class loader lets the Bundle rebuild this app's Parcelable or
            // Serializable classes when it unpacks its contents. Without it, reading a custom type
            // can fail with a class-not-found error.
            bundle.setClassLoader(ContrattiFragmentArgs::class.java.classLoader)
            val __section : Section?
            if (bundle.containsKey("section")) {
                if (Parcelable::class.java.isAssignableFrom(Section::class.java) ||
                        Serializable::class.java.isAssignableFrom(Section::class.java)) {
                    // bundle.get returns the value in whichever form it was stored, so this one
                    // cast covers both branches of toBundle. A value of another type under this
                    // key would make the cast throw ClassCastException.
                    __section = bundle.get("section") as Section?
                } else {
                    throw UnsupportedOperationException(Section::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected just like a missing key,
                // because the constructor takes non-null types.
                if (__section == null) {
                    throw IllegalArgumentException("Argument \"section\" is marked as non-null " +
                            "but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"section\" is missing and " +
                        "does not have an android:defaultValue")
            }
            // The same two checks used for section apply here: the key must be present and its
            // value non-null, otherwise IllegalArgumentException is thrown.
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
                    throw IllegalArgumentException("Argument \"sectionItem\" is marked as non-null " +
                            "but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"sectionItem\" is missing and " +
                        "does not have an android:defaultValue")
            }
            // Both locals are smart-cast to non-null here, since every path that leaves either one
            // null throws first.
            return ContrattiFragmentArgs(__section, __sectionItem)
        }
    }
}
