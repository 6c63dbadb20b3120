/*
 * Carries the two navigation arguments of DettaglioGaranziaFragment, a TipoGaranziaAssicurativa
 * and a Section, to and from a Bundle. toBundle stores each value under its property name, as
 * Parcelable when its class implements that interface and otherwise as Serializable. fromBundle
 * reads the same keys back. Both methods throw UnsupportedOperationException for a class that is
 * neither Parcelable nor Serializable.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import it.zennenor.myecomap.android.sections.garanzie.DettaglioGaranziaFragment.TipoGaranziaAssicurativa
import it.norrezo.android.appengine.library.configuration.Section

import java.io.Serializable

data class DettaglioGaranziaFragmentArgs(
    val tipoGaranzia: TipoGaranziaAssicurativa,
    val section: Section
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a class implementing both interfaces is written with
        // putParcelable.
        if (Parcelable::class.java.isAssignableFrom(TipoGaranziaAssicurativa::class.java)) {
            result.putParcelable("tipoGaranzia", this.tipoGaranzia as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(TipoGaranziaAssicurativa::class.java)) {
            result.putSerializable("tipoGaranzia", this.tipoGaranzia as Serializable)
        } else {
            throw UnsupportedOperationException(TipoGaranziaAssicurativa::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
            result.putParcelable("section", this.section as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
            result.putSerializable("section", this.section as Serializable)
        } else {
            throw UnsupportedOperationException(Section::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DettaglioGaranziaFragmentArgs {
            // Sets the loader so that app classes stored in the bundle can be unmarshalled when
            // they are read.
            bundle.setClassLoader(DettaglioGaranziaFragmentArgs::class.java.classLoader)
            val __tipoGaranzia : TipoGaranziaAssicurativa?
            if (bundle.containsKey("tipoGaranzia")) {
                if (Parcelable::class.java.isAssignableFrom(TipoGaranziaAssicurativa::class.java) ||
                    Serializable::class.java.isAssignableFrom(TipoGaranziaAssicurativa::class.java)) {
                    // A value of another type under this key fails this cast with
                    // ClassCastException before the null check runs.
                    __tipoGaranzia = bundle.get("tipoGaranzia") as TipoGaranziaAssicurativa?
                    if (__tipoGaranzia == null) {
                        throw IllegalArgumentException("Argument \"tipoGaranzia\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(TipoGaranziaAssicurativa::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // The argument has no default, so an absent key is an error rather than a
                // fallback.
                throw IllegalArgumentException("Required argument \"tipoGaranzia\" is missing and does not have an android:defaultValue")
            }
            val __section : Section?
            if (bundle.containsKey("section")) {
                if (Parcelable::class.java.isAssignableFrom(Section::class.java) ||
                    Serializable::class.java.isAssignableFrom(Section::class.java)) {
                    __section = bundle.get("section") as Section?
                    if (__section == null) {
                        throw IllegalArgumentException("Argument \"section\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(Section::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"section\" is missing and does not have an android:defaultValue")
            }
            // Both values are non-null here, because every other path has already thrown.
            return DettaglioGaranziaFragmentArgs(__tipoGaranzia, __section)
        }
    }
}
