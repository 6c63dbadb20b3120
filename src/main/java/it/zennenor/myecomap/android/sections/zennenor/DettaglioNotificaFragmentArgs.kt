/*
 * Carries the single required notifica argument of the detail page and converts it to and from a
 * Bundle under the key "notifica". Both directions check at run time whether Notifica implements
 * Parcelable or Serializable, and throw UnsupportedOperationException if it does neither.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import it.zennenor.myecomap.android.model.Notifica

import java.io.Serializable

data class DettaglioNotificaFragmentArgs(
  val notifica: Notifica
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    if (Parcelable::class.java.isAssignableFrom(Notifica::class.java)) {
      // Parcelable is checked before Serializable, so a class that implements both is stored as a
      // Parcelable.
      result.putParcelable("notifica", this.notifica as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Notifica::class.java)) {
      result.putSerializable("notifica", this.notifica as Serializable)
    } else {
      throw UnsupportedOperationException(Notifica::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): DettaglioNotificaFragmentArgs {
      // The bundle uses this class's loader, so the stored Notifica can be rebuilt when it is
      // read.
      bundle.setClassLoader(DettaglioNotificaFragmentArgs::class.java.classLoader)
      val __notifica : Notifica?
      if (bundle.containsKey("notifica")) {
        if (Parcelable::class.java.isAssignableFrom(Notifica::class.java) ||
            Serializable::class.java.isAssignableFrom(Notifica::class.java)) {
          __notifica = bundle.get("notifica") as Notifica?
        } else {
          throw UnsupportedOperationException(Notifica::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A missing key and a null value both end in IllegalArgumentException, so a built instance
        // always holds a non-null notifica.
        if (__notifica == null) {
          throw IllegalArgumentException("Argument \"notifica\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"notifica\" is missing and does not have an android:defaultValue")
      }
      return DettaglioNotificaFragmentArgs(__notifica)
    }
  }
}
