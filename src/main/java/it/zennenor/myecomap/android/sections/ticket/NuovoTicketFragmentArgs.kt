/*
 * Carries the new ticket screen's arguments through an Android Bundle: a required section and an
 * optional preselected category. fromBundle rejects a missing or null section but falls back to -1
 * when the category key is absent, matching the constructor default. toBundle writes both keys
 * every time.
 */
package it.zennenor.myecomap.android.sections.ticket

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import it.norrezo.android.appengine.library.configuration.Section

import java.io.Serializable

data class NuovoTicketFragmentArgs(
    val section: Section,
    val preselectedCategory: Int = -1
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NuovoTicketFragmentArgs {
            // Set before the first read so the bundle can recreate a parcelled Section with the
            // app's class loader.
            bundle.classLoader = NuovoTicketFragmentArgs::class.java.classLoader
            val __section : Section?
            if (bundle.containsKey("section")) {
                if (Parcelable::class.java.isAssignableFrom(Section::class.java) || Serializable::class.java.isAssignableFrom(Section::class.java)) {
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
            val __preselectedCategory : Int
            // Example: a bundle holding only section yields preselectedCategory -1, the same value
            // NuovoTicketFragmentArgs(section) gets from its default.
            if (bundle.containsKey("preselectedCategory")) {
                __preselectedCategory = bundle.getInt("preselectedCategory")
            } else {
                __preselectedCategory = -1
            }
            return NuovoTicketFragmentArgs(__section, __preselectedCategory)
        }
    }
    /**
     * The category is written even when it is the default -1, so fromBundle(toBundle()) reads it
     * back from the key rather than from the fallback.
     */
    fun toBundle(): Bundle {
        val __result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
            __result.putParcelable("section", section as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
            __result.putSerializable("section", section as Serializable)
        } else {
            throw UnsupportedOperationException(Section::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        __result.putInt("preselectedCategory", preselectedCategory)
        return __result
    }
}
