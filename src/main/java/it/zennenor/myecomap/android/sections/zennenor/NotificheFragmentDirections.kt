/*
 * Defines the two navigation actions from the notification list to a notification's detail. They
 * differ only in their action id: one uses the normal transition and the other has no animation.
 * Both put the chosen Notifica under the key "notifica". The outer class cannot be instantiated
 * and only groups the actions, and the companion functions return them as plain NavDirections.
 * NotificheFragment uses the animated action for taps and the one without animation when it opens
 * a notification from its id.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Notifica
import java.io.Serializable

class NotificheFragmentDirections private constructor() {
    data class ActionNotificheFragmentToDettaglioNotificaFragment(
        val notifica: Notifica
    ) : NavDirections {
        /**
         * This id selects the animated action in the navigation graph resources.
         */
        override fun getActionId(): Int =
            R.id.action_notificheFragment_to_dettaglioNotificaFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle
            {
                val result = Bundle()
                // NavController reads these arguments when navigating. Parcelable is preferred
                // over Serializable, and a Notifica implementing neither makes navigation throw
                // here.
                if (Parcelable::class.java.isAssignableFrom(Notifica::class.java)) {
                    result.putParcelable("notifica", this.notifica  as Parcelable)
                } else
                if (Serializable::class.java.isAssignableFrom(Notifica::class.java)) {
                    result.putSerializable("notifica", this.notifica  as Serializable)
                } else {
                    throw UnsupportedOperationException(Notifica::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    data class ActionNotificheFragmentToDettaglioNotificaFragmentNoAnimation(
        val notifica: Notifica
    ) : NavDirections {
        /**
         * Same destination and argument key as the animated action, but a separate action id for
         * the transition without animation.
         */
        override fun getActionId(): Int =
            R.id.action_notificheFragment_to_dettaglioNotificaFragment_noAnimation

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle
            {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(Notifica::class.java)) {
                    result.putParcelable("notifica", this.notifica  as Parcelable)
                } else
                if (Serializable::class.java.isAssignableFrom(Notifica::class.java)) {
                    result.putSerializable("notifica", this.notifica  as Serializable)
                } else {
                    throw UnsupportedOperationException(Notifica::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        /**
         * Returning NavDirections lets callers pass the result straight to
         * findNavController().navigate.
         */
        fun actionNotificheFragmentToDettaglioNotificaFragment(notifica: Notifica):
            NavDirections =
                ActionNotificheFragmentToDettaglioNotificaFragment(notifica)

        fun actionNotificheFragmentToDettaglioNotificaFragmentNoAnimation(notifica: Notifica):
            NavDirections =
                ActionNotificheFragmentToDettaglioNotificaFragmentNoAnimation(notifica)
    }
}
