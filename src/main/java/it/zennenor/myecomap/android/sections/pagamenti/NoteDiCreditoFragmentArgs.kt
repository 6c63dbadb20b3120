/*
 * Bundles and unbundles the mandatory section and sectionItem arguments under the keys "section"
 * and "sectionItem". Writing picks the Parcelable or Serializable put method from the declared
 * class of each field. Reading applies the same class test and rejects a missing key or a null
 * value, so a built instance always has both fields set.
 */
package it.zennenor.myecomap.android.sections.pagamenti

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

data class NoteDiCreditoFragmentArgs(
    val section: Section,
    val sectionItem: SectionItem
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // The order of the two checks matters: a type that is both Parcelable and Serializable
        // goes through putParcelable.
        if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
            result.putParcelable("section", this.section as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
            result.putSerializable("section", this.section as Serializable)
        } else {
            // Enum classes implement Serializable and are handled by the previous branch, so only
            // types with neither interface end up here.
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
        fun fromBundle(bundle: Bundle): NoteDiCreditoFragmentArgs {
            // The class loader is assigned before any value is read, so app classes inside the
            // Bundle can be resolved.
            bundle.classLoader = NoteDiCreditoFragmentArgs::class.java.classLoader
            val __section : Section?
            if (!bundle.containsKey("section")) {
                throw IllegalArgumentException("Required argument \"section\" is missing and does not have an android:defaultValue")
            } else {
                if (!Parcelable::class.java.isAssignableFrom(Section::class.java) &&
                    !Serializable::class.java.isAssignableFrom(Section::class.java)
                ) {
                    throw UnsupportedOperationException(Section::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A null read here goes on to requireNotNull, while a value that is not a Section
                // throws ClassCastException on this cast.
                __section = bundle["section"] as Section?
                requireNotNull(__section, { -> "Argument \"section\" is marked as non-null but was passed a null value."
                })
            }
            val __sectionItem : SectionItem?
            if (!bundle.containsKey("sectionItem")) {
                throw IllegalArgumentException("Required argument \"sectionItem\" is missing and does not have an android:defaultValue")
            } else {
                if (!Parcelable::class.java.isAssignableFrom(SectionItem::class.java) &&
                    !Serializable::class.java.isAssignableFrom(SectionItem::class.java)
                ) {
                    throw UnsupportedOperationException(SectionItem::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                __sectionItem = bundle["sectionItem"] as SectionItem?
                requireNotNull(__sectionItem, { -> "Argument \"sectionItem\" is marked as non-null but was passed a null value."
                })
            }
            // After requireNotNull both locals are smart-cast to non-null, which allows the
            // non-null constructor parameters.
            return NoteDiCreditoFragmentArgs(__section, __sectionItem)
        }
    }
}
