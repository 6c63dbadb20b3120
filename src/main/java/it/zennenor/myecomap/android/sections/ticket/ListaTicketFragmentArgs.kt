/*
 * Carries the five arguments of the ticket list screen through an Android Bundle and back.
 * fromBundle reads each key and throws IllegalArgumentException for any that is absent, then
 * builds the data class. toBundle writes the same five keys from the properties. All five keys are
 * required on read, yet dataSource and idTicket may hold null, so a key being present and its
 * value being non-null are separate rules. Section and SectionItem are checked at runtime for
 * Parcelable or Serializable before they are stored or read.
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
 * Immutable holder of the list screen's arguments; dataSource and idTicket accept null, while
 * section and sectionItem must be non-null.
 */
data class ListaTicketFragmentArgs(
    val idStato: Int,
    val dataSource: Array<Ticket>?,
    val section: Section,
    val sectionItem: SectionItem,
    val idTicket: String?
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ListaTicketFragmentArgs {
            // Sets the class loader the bundle uses when it unparcels its values, so app types
            // such as Ticket and Section can be recreated; it has to happen before the first read
            // below.
            bundle.classLoader = ListaTicketFragmentArgs::class.java.classLoader
            val __idStato : Int
            if (bundle.containsKey("idStato")) {
                // Reached only after containsKey passed; a present key holding a value of another
                // type still yields 0 from getInt.
                __idStato = bundle.getInt("idStato")
            } else {
                throw IllegalArgumentException("Required argument \"idStato\" is missing and does not have an android:defaultValue")
            }
            val __dataSource : Array<Ticket>?
            if (bundle.containsKey("dataSource")) {
                // Every element is cast to Ticket and copied into a typed array
                __dataSource = bundle.getParcelableArray("dataSource")?.map { it as Ticket }?.toTypedArray()
            } else {
                throw IllegalArgumentException("Required argument \"dataSource\" is missing and does not have an android:defaultValue")
            }
            val __section : Section?
            if (bundle.containsKey("section")) {
                // Runtime check on the declared class: if Section implements neither Parcelable
                // nor Serializable, reading fails with UnsupportedOperationException even when the
                // key exists.
                if (Parcelable::class.java.isAssignableFrom(Section::class.java) || Serializable::class.java.isAssignableFrom(Section::class.java)) {
                    // bundle.get returns an untyped value, so a stored object that is not a
                    // Section fails this cast with ClassCastException.
                    __section = bundle.get("section") as Section?
                    if (__section == null) {
                        throw IllegalArgumentException("Argument \"section\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(Section::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"section\" is missing and does not have an android:defaultValue")
            }
            val __sectionItem : SectionItem?
            if (bundle.containsKey("sectionItem")) {
                if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java) || Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
                    __sectionItem = bundle.get("sectionItem") as SectionItem?
                    if (__sectionItem == null) {
                        throw IllegalArgumentException("Argument \"sectionItem\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(SectionItem::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"sectionItem\" is missing and does not have an android:defaultValue")
            }
            // A present key mapped to null gives a null idTicket, which the nullable type accepts,
            // unlike section and sectionItem.
            val __idTicket : String?
            if (bundle.containsKey("idTicket")) {
                __idTicket = bundle.getString("idTicket")
            } else {
                throw IllegalArgumentException("Required argument \"idTicket\" is missing and does not have an android:defaultValue")
            }
            return ListaTicketFragmentArgs(__idStato, __dataSource, __section, __sectionItem, __idTicket)
        }
    }
    /**
     * Writes every property under the key fromBundle expects, so a bundle built here passes all
     * five presence checks, including when dataSource or idTicket is null.
     */
    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.apply {
            putInt("idStato", idStato)
            putParcelableArray("dataSource", dataSource)
            // Parcelable is tried before Serializable, so a class implementing both is stored with
            // putParcelable.
            if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
                __result.putParcelable("section", section as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
                __result.putSerializable("section", section as Serializable)
            } else {
                throw UnsupportedOperationException(Section::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java)) {
                __result.putParcelable("sectionItem", sectionItem as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
                __result.putSerializable("sectionItem", sectionItem as Serializable)
            } else {
                throw UnsupportedOperationException(SectionItem::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            putString("idTicket", idTicket)
        }
        return __result
    }
}
