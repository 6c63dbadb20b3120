/*
 * Carries the three navigation arguments of ListaSinistriFragment and converts them to and from a
 * Bundle under the keys tipoGaranzia, section and sectionItem. toBundle chooses putParcelable or
 * putSerializable for each argument by checking its declared type at runtime. fromBundle reads
 * each key back and rejects a missing key or a null value. The fragment gets an instance through
 * navArgs(), which builds it from its arguments Bundle.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

/**
 * All three arguments are required and non-null, with no default values.
 */
data class ListaSinistriFragmentArgs(
    val tipoGaranzia: DettaglioGaranziaFragment.TipoGaranziaAssicurativa,
    val section: Section,
    val sectionItem: SectionItem
) : NavArgs {
    /**
     * The casts below are checked only at runtime, against the class tests that guard them.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a type implementing both interfaces is stored as
        // Parcelable. An enum implements Serializable and goes through putSerializable.
        if (Parcelable::class.java.isAssignableFrom(DettaglioGaranziaFragment.TipoGaranziaAssicurativa::class.java)) {
            result.putParcelable("tipoGaranzia", this.tipoGaranzia as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DettaglioGaranziaFragment.TipoGaranziaAssicurativa::class.java)) {
            result.putSerializable("tipoGaranzia", this.tipoGaranzia as Serializable)
        } else {
            // Reached only when the declared type implements neither interface; no Bundle is
            // returned.
            throw UnsupportedOperationException(DettaglioGaranziaFragment.TipoGaranziaAssicurativa::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Same choice as for tipoGaranzia, applied to Section.
        if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
            result.putParcelable("section", this.section as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
            result.putSerializable("section", this.section as Serializable)
        } else {
            throw UnsupportedOperationException(Section::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Same choice again, applied to SectionItem.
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
        fun fromBundle(bundle: Bundle): ListaSinistriFragmentArgs {
            // Sets the class loader so that the app's own Parcelable or Serializable classes can
            // be read back from the Bundle.
            bundle.setClassLoader(ListaSinistriFragmentArgs::class.java.classLoader)
            val __tipoGaranzia : DettaglioGaranziaFragment.TipoGaranziaAssicurativa?
            if (bundle.containsKey("tipoGaranzia")) {
                if (Parcelable::class.java.isAssignableFrom(DettaglioGaranziaFragment.TipoGaranziaAssicurativa::class.java) || Serializable::class.java.isAssignableFrom(DettaglioGaranziaFragment.TipoGaranziaAssicurativa::class.java)) {
                    // A value of another type under this key makes the cast throw
                    // ClassCastException.
                    __tipoGaranzia = bundle.get("tipoGaranzia") as DettaglioGaranziaFragment.TipoGaranziaAssicurativa?
                } else {
                    throw UnsupportedOperationException(DettaglioGaranziaFragment.TipoGaranziaAssicurativa::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected here, separately from a missing
                // key.
                if (__tipoGaranzia == null) {
                    throw IllegalArgumentException("Argument \"tipoGaranzia\" is marked as non-null but was passed a null value.")
                }
            } else {
                // Without the key there is no fallback value, so construction fails.
                throw IllegalArgumentException("Required argument \"tipoGaranzia\" is missing and does not have an android:defaultValue")
            }
            val __section : Section?
            if (bundle.containsKey("section")) {
                if (Parcelable::class.java.isAssignableFrom(Section::class.java) || Serializable::class.java.isAssignableFrom(Section::class.java)) {
                    __section = bundle.get("section") as Section?
                } else {
                    throw UnsupportedOperationException(Section::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__section == null) {
                    throw IllegalArgumentException("Argument \"section\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"section\" is missing and does not have an android:defaultValue")
            }
            val __sectionItem : SectionItem?
            if (bundle.containsKey("sectionItem")) {
                if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java) || Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
                    __sectionItem = bundle.get("sectionItem") as SectionItem?
                } else {
                    throw UnsupportedOperationException(SectionItem::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__sectionItem == null) {
                    throw IllegalArgumentException("Argument \"sectionItem\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"sectionItem\" is missing and does not have an android:defaultValue")
            }
            // Each value has passed its null check, so the non-null constructor parameters accept
            // them.
            return ListaSinistriFragmentArgs(__tipoGaranzia, __section, __sectionItem)
        }
    }
}
