/*
 * Carries the three arguments of the ticket detail screen and converts them to and from an Android
 * Bundle under the keys "ticket", "section" and "sectionItem". toBundle chooses putParcelable or
 * putSerializable for each value by checking at runtime which interface its declared class
 * implements. fromBundle reads the same keys back in the same order and rebuilds the data class.
 * Both methods must use identical key strings, so renaming a key in only one of them makes
 * fromBundle throw. A type that implements neither interface makes either method throw
 * UnsupportedOperationException.
 */
package it.zennenor.myecomap.android.sections.ticket

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import it.zennenor.myecomap.android.model.Ticket
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

/**
 * All three properties are non-null, and fromBundle has no default for any of them, so a missing
 * or null entry is an error rather than a fallback.
 */
data class DettaglioTicketFragmentArgs(
    val ticket: Ticket,
    val section: Section,
    val sectionItem: SectionItem
) : NavArgs {
    /**
     * Builds a new Bundle on each call. Parcelable is tested before Serializable, so a class that
     * implements both is stored as Parcelable.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(Ticket::class.java)) {
            result.putParcelable("ticket", this.ticket as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Ticket::class.java)) {
            result.putSerializable("ticket", this.ticket as Serializable)
        } else {
            // Throwing here means the half-filled local bundle is never returned.
            throw UnsupportedOperationException(Ticket::class.java.name +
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
        fun fromBundle(bundle: Bundle): DettaglioTicketFragmentArgs {
            // Gives the bundle this class's loader so the app's own Parcelable or Serializable
            // classes can be resolved when the stored values are read back.
            bundle.setClassLoader(DettaglioTicketFragmentArgs::class.java.classLoader)
            // Declared nullable because the key can exist with a null value; the check after the
            // lookup turns that case into an IllegalArgumentException.
            val __arguments_ticket : Ticket?
            if (bundle.containsKey("ticket")) {
                if (Parcelable::class.java.isAssignableFrom(Ticket::class.java) ||
                    Serializable::class.java.isAssignableFrom(Ticket::class.java)) {
                    // bundle.get returns Any?, so this cast throws ClassCastException if the key
                    // holds an object of some other type.
                    __arguments_ticket = bundle.get("ticket") as Ticket?
                } else {
                    throw UnsupportedOperationException(Ticket::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // A missing key is rejected even though the type check passed, because the
                // argument has no default value.
                throw IllegalArgumentException("Required argument \"ticket\" is missing and does not have an" +
                        " android:defaultValue")
            }
            if (__arguments_ticket == null) {
                throw IllegalArgumentException("Argument \"ticket\" is marked as non-null but was passed a null value.")
            }
            val __arguments_section : Section?
            if (bundle.containsKey("section")) {
                if (Parcelable::class.java.isAssignableFrom(Section::class.java) ||
                    Serializable::class.java.isAssignableFrom(Section::class.java)) {
                    __arguments_section = bundle.get("section") as Section?
                } else {
                    throw UnsupportedOperationException(Section::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"section\" is missing and does not have an" +
                        " android:defaultValue")
            }
            if (__arguments_section == null) {
                throw IllegalArgumentException("Argument \"section\" is marked as non-null but was passed a null value.")
            }
            val __arguments_sectionItem : SectionItem?
            if (bundle.containsKey("sectionItem")) {
                if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java) ||
                    Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
                    __arguments_sectionItem = bundle.get("sectionItem") as SectionItem?
                } else {
                    throw UnsupportedOperationException(SectionItem::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"sectionItem\" is missing and does not have an" +
                        " android:defaultValue")
            }
            if (__arguments_sectionItem == null) {
                throw IllegalArgumentException("Argument \"sectionItem\" is marked as non-null but was passed a null value.")
            }
            // Reached only when all three keys were present, of a supported type and non-null.
            return DettaglioTicketFragmentArgs(__arguments_ticket, __arguments_section, __arguments_sectionItem)
        }
    }
}
