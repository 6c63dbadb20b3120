/*
 * Builds the navigation action that leads from the insurance guarantees screen to the guarantee
 * detail screen, carrying a guarantee type and a Section. The companion factory returns a
 * data-class action, and the navigation component reads its action id and argument Bundle when it
 * navigates.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import it.zennenor.myecomap.android.R
import it.norrezo.android.appengine.library.configuration.Section
import java.io.Serializable

class GaranzieAssicurativeFragmentDirections private constructor() {
    companion object {
        fun actionGaranzieAssicurativeFragmentToDettaglioGaranziaFragment(
            tipoGaranzia: DettaglioGaranziaFragment.TipoGaranziaAssicurativa,
            section: Section
        ): NavDirections =
            ActionGaranzieAssicurativeFragmentToDettaglioGaranziaFragment(tipoGaranzia, section)
    }

    /**
     * Being a data class, two actions with equal tipoGaranzia and section compare equal.
     */
    data class ActionGaranzieAssicurativeFragmentToDettaglioGaranziaFragment(
        val tipoGaranzia: DettaglioGaranziaFragment.TipoGaranziaAssicurativa,
        val section: Section
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_garanzieAssicurativeFragment_to_dettaglioGaranziaFragment

        override fun getArguments(): Bundle
            {
                val result = Bundle()
                // The check runs on the declared class, not the runtime value, so each type always
                // takes the same branch: Parcelable first, else Serializable (which every Kotlin
                // enum is), else an exception thrown when the Bundle is built rather than when the
                // action is created.
                if (Parcelable::class.java.isAssignableFrom(DettaglioGaranziaFragment.TipoGaranziaAssicurativa::class.java)) {
                    result.putParcelable("tipoGaranzia", this.tipoGaranzia as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(DettaglioGaranziaFragment.TipoGaranziaAssicurativa::class.java)) {
                    result.putSerializable("tipoGaranzia", this.tipoGaranzia as Serializable)
                } else {
                    throw UnsupportedOperationException(DettaglioGaranziaFragment.TipoGaranziaAssicurativa::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // Same rule for section, stored under the key "section", which the destination
                // must read with the matching getter.
                if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
                    result.putParcelable("section", this.section as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
                    result.putSerializable("section", this.section as Serializable)
                } else {
                    throw UnsupportedOperationException(Section::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }
}
