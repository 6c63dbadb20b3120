/*
 * Holds the two optional navigation arguments of GaranzieAssicurativeFragment and converts them to
 * and from a Bundle under the keys "section" and "sectionItem". toBundle chooses Parcelable or
 * Serializable storage by checking the declared types at runtime. fromBundle reads the same keys
 * back and turns absent keys into null, so the key strings must match in both directions.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem

import java.io.Serializable

/**
 * Both fields default to null, so an empty Bundle yields an instance with neither value.
 */
data class GaranzieAssicurativeFragmentArgs(
    val section: Section? = null,
    val sectionItem: SectionItem? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tried first. If Section implements neither interface, the key is left out.
        // A null section is still written as a present key with a null value.
        if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
            result.putParcelable("section", this.section as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
            result.putSerializable("section", this.section as Serializable?)
        }
        if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java)) {
            result.putParcelable("sectionItem", this.sectionItem as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
            result.putSerializable("sectionItem", this.sectionItem as Serializable?)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GaranzieAssicurativeFragmentArgs {
            // Setting the class loader lets the Bundle unmarshal the app's Section and SectionItem
            // classes when their values are read.
            bundle.classLoader = GaranzieAssicurativeFragmentArgs::class.java.classLoader
            val section : Section?
            if (bundle.containsKey("section"))
            {
                // A present key whose type implements neither interface throws
                // UnsupportedOperationException instead of returning null. A key missing
                // altogether gives null.
                if (Parcelable::class.java.isAssignableFrom(Section::class.java) ||
                    Serializable::class.java.isAssignableFrom(Section::class.java)) {
                    section = bundle.get("section") as Section?
                } else {
                    throw UnsupportedOperationException(Section::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                section = null
            }
            val sectionItem : SectionItem?
            if (bundle.containsKey("sectionItem"))
            {
                if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java) ||
                    Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
                    // The nullable cast accepts a stored null, so an explicit null entry and a
                    // missing key both end as null.
                    sectionItem = bundle.get("sectionItem") as SectionItem?
                } else {
                    throw UnsupportedOperationException(SectionItem::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                sectionItem = null
            }
            return GaranzieAssicurativeFragmentArgs(section, sectionItem)
        }
    }
}
