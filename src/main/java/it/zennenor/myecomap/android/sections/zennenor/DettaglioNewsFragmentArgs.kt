/*
 * Carries a single Notizia navigation argument to and from a Bundle under the key "notizia". The
 * value is stored as Parcelable when its class implements Parcelable, otherwise as Serializable,
 * and storing fails when the class implements neither. fromBundle requires the key to be present
 * with a non-null value.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import it.zennenor.myecomap.android.model.Notizia
import java.io.Serializable

data class DettaglioNewsFragmentArgs(
    val notizia: Notizia
) : NavArgs {
    fun toBundle(): Bundle {
        val __result = Bundle()
        // Parcelable takes priority when the class implements both interfaces; fromBundle reads
        // either form back through one untyped get.
        if (Parcelable::class.java.isAssignableFrom(Notizia::class.java)) {
            __result.putParcelable("notizia", this.notizia as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Notizia::class.java)) {
            __result.putSerializable("notizia", this.notizia as Serializable)
        } else {
            throw UnsupportedOperationException(Notizia::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return __result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DettaglioNewsFragmentArgs {
            // The class loader is set first so that the app's Notizia class can be found when the
            // Bundle unpacks its contents.
            bundle.setClassLoader(DettaglioNewsFragmentArgs::class.java.classLoader)
            val __notizia : Notizia?
            if (bundle.containsKey("notizia")) {
                if (Parcelable::class.java.isAssignableFrom(Notizia::class.java) ||
                        Serializable::class.java.isAssignableFrom(Notizia::class.java)) {
                    __notizia = bundle.get("notizia") as Notizia?
                } else {
                    throw UnsupportedOperationException(Notizia::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A null stored under the key is rejected, because the property is non-null.
                if (__notizia == null) {
                    throw IllegalArgumentException("Argument \"notizia\" is marked as non-null " +
                            "but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"notizia\" is missing and " +
                        "does not have an android:defaultValue")
            }
            // __notizia is non-null here, since every other path has thrown.
            return DettaglioNewsFragmentArgs(__notizia)
        }
    }
}
