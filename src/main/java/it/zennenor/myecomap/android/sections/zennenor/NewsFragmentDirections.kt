/*
 * Builds the navigation action from the news list to the news detail, carrying one Notizia under
 * the key "notizia". The companion factory is the only way in, since the outer class cannot be
 * instantiated. getArguments applies the same Parcelable-before-Serializable rule as
 * NewsFragmentArgs.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Notizia
import java.io.Serializable

class NewsFragmentDirections private constructor() {
  companion object {
    fun actionNewsFragmentToDettaglioNewsFragment(notizia: Notizia): NavDirections =
        ActionNewsFragmentToDettaglioNewsFragment(notizia)
  }

  data class ActionNewsFragmentToDettaglioNewsFragment(
    val notizia: Notizia
  ) : NavDirections {
    /**
     * This ID must exist in the navigation graph reachable from the current destination, or
     * navigate fails.
     */
    override fun getActionId(): Int = R.id.action_newsFragment_to_dettaglioNewsFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(Notizia::class.java)) {
        result.putParcelable("notizia", this.notizia as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Notizia::class.java)) {
        result.putSerializable("notizia", this.notizia as Serializable)
      } else {
        throw UnsupportedOperationException(Notizia::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }
}
