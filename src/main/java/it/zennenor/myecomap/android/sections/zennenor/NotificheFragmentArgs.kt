/*
 * Holds the three arguments of the notifications screen and converts them to and from a Bundle.
 * toBundle checks at runtime whether Section and SectionItem implement Parcelable or Serializable
 * and stores each with the matching put method. fromBundle reads them back and throws when a key
 * is missing, when a non-null value is null, or when a type implements neither interface.
 * idNotifica may be null, but its key must still be present.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

data class NotificheFragmentArgs(
    val section: Section,
    val sectionItem: SectionItem,
    val idNotifica: String?
) : NavArgs {


    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type implementing both interfaces is stored as
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
            result.putParcelable("section", this.section  as Parcelable)
        } else
        if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
            result.putSerializable("section", this.section  as Serializable)
        } else {
            // When a type implements neither interface, the Bundle is never produced and the
            // caller gets this exception.
            throw UnsupportedOperationException(Section::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java)) {
            result.putParcelable("sectionItem", this.sectionItem  as Parcelable)
        } else
        if (Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
            result.putSerializable("sectionItem", this.sectionItem  as Serializable)
        } else {
            throw UnsupportedOperationException(SectionItem::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        // putString also stores a null value under the key, which keeps the key present for
        // fromBundle.
        result.putString("idNotifica", this.idNotifica)
        return result
    }

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): NotificheFragmentArgs {
            // Setting the class loader lets the Bundle rebuild the app's Parcelable classes when
            // values are read.
            bundle.classLoader = NotificheFragmentArgs::class.java.classLoader
            val section : Section
            if (bundle.containsKey("section")) {
                if (Parcelable::class.java.isAssignableFrom(Section::class.java) ||
                    Serializable::class.java.isAssignableFrom(Section::class.java)) {
                    // A key that is present but holds null is rejected, because section cannot be
                    // null.
                    section = bundle.get("section") as Section?
                        ?: throw IllegalArgumentException("Argument \"section\" is marked as non-null but was passed a null value.")
                } else {
                    throw UnsupportedOperationException(Section::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"section\" is missing and does not have an android:defaultValue")
            }
            val sectionItem : SectionItem
            if (bundle.containsKey("sectionItem")) {
                if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java) ||
                    Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
                    sectionItem = bundle.get("sectionItem") as SectionItem?
                        ?: throw IllegalArgumentException("Argument \"sectionItem\" is marked as non-null but was passed a null value.")
                } else {
                    throw UnsupportedOperationException(SectionItem::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"sectionItem\" is missing and does not have an android:defaultValue")
            }
            val idNotifica : String?
            if (bundle.containsKey("idNotifica")) {
                // A null string is accepted here, and only a missing key fails.
                idNotifica = bundle.getString("idNotifica")

            } else {
                // A Bundle without this key is rejected even though the value itself may be null.
                throw IllegalArgumentException("Required argument \"idNotifica\" is missing and does not have an android:defaultValue")
            }
            return NotificheFragmentArgs(section, sectionItem, idNotifica)
        }

    }
}
