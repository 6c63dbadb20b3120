/*
 * After the edit screen's first layout, unregisters itself and sets up the header for the
 * fragment's profile type, then calls that type's fill method to populate the form. The branches
 * differ in whether the description is shown, filled or hidden. Privacy also shows an icon, and
 * the bank branch reveals an add button leading to the add-IBAN screen. A type that matches no
 * branch leaves the screen unchanged.
 */
package it.zennenor.myecomap.android.sections.home

import android.view.View
import android.view.ViewTreeObserver
import androidx.navigation.fragment.NavHostFragment
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.sections.home.EditPersonalDataFragment.TipoProfilo

class PersonalDataLayoutListener(private val waitForLayoutView: View, private val fragment: EditPersonalDataFragment): ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        waitForLayoutView.viewTreeObserver.removeOnGlobalLayoutListener(this)

        // A null type is replaced by -1 before being compared with the TipoProfilo values.
        when(fragment.tipoProfilo ?: -1) {
            TipoProfilo.PERSONALE -> {
                fragment.title.text = fragment.getString(R.string.personal_profile_modifica_dati)
                fragment.description.visibility = View.GONE
                fragment.fillWithPersonalData()
            }

            TipoProfilo.RIVENDITA -> {
                fragment.title.text = fragment.getString(R.string.rivendita_modifica_dati)
                fragment.description.visibility = View.GONE
                fragment.fillWithRivenditaData()
            }

            TipoProfilo.FATTURAZIONE -> {
                fragment.title.text = fragment.getString(R.string.fatturazione_edit_title)
                fragment.description.text = fragment.getString(R.string.fatturazione_edit_description)
                fragment.description.visibility = View.VISIBLE
                fragment.fillWithFatturazioneData()
            }

            TipoProfilo.PASSWORD -> {
                fragment.title.text = fragment.getString(R.string.cambio_password_edit_title)
                fragment.description.text = fragment.getString(R.string.cambio_password_edit_description)
                fragment.description.visibility = View.VISIBLE
                fragment.fillWithCambioPasswordData()
            }

            TipoProfilo.PRIVACY -> {
                fragment.title.text = fragment.getString(R.string.privacy_settings_title)
                fragment.description.text = fragment.getString(R.string.privacy_settings_description)
                fragment.description.visibility = View.VISIBLE
                fragment.icon.setImageDrawable(fragment.resources.getDrawable(R.drawable.icon_privacy, null))
                fragment.icon.visibility = View.VISIBLE
                fragment.fillWithPrivacyData()
            }
            TipoProfilo.BANCA -> {
                fragment.title.text = fragment.getString(R.string.profile_iban_title)
                fragment.description.text = ""
                fragment.description.visibility = View.GONE
                fragment.addItem.visibility = View.VISIBLE
                // Navigation uses the action from the bank-data destination, so the nav controller
                // must be on that screen when the button is tapped, or navigate throws.
                fragment.addItem.setOnClickListener {
                    NavHostFragment.findNavController(fragment).navigate(
                        DatiBancariFragmentDirections.actionDatiBancariFragmentToAggiungiIbanFragment()
                    )
                }
                fragment.fillWithBancaData()
            }
            TipoProfilo.AGGIUNGI_IBAN -> {
                fragment.title.text = fragment.getString(R.string.profile_add_iban_title)
                // Only the text is cleared here; description visibility and the add button are
                // left as earlier code set them.
                fragment.description.text = ""
                fragment.fillWithAggiungiIbanData()
            }
            else -> {}
        }
    }


}
