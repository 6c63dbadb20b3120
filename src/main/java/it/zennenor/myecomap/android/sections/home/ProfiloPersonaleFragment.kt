/*
 * Shows the personal area menu. It reuses the base personal-data layout, fills its header and
 * attaches a four-row ProfiloPersonaleAdapter to the list. The fragment registers itself as the
 * adapter's click listener, so a tapped row comes back to onItemClick with its position, which
 * selects a navigation action. The positions follow the adapter's binding order: 0 edit data, 1
 * password, 2 bank data, 3 privacy.
 */
package it.zennenor.myecomap.android.sections.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import it.zennenor.myecomap.android.R

/**
 * La lista dei contenuti area personale
 */
class ProfiloPersonaleFragment: PersonalDataFragment(), ProfiloPersonaleAdapter.ItemClickListener {

  /**
   * The base onCreateView must run first, because it inflates the layout and assigns the lateinit
   * title, description, icon and list used below.
   */
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    // call della parent class per setup i componenti base
    val fragmentLayout =  super.onCreateView(inflater, container, savedInstanceState)

    // carica l'adapter con il setup tutto interno
    title.text = getString(R.string.personal_profile_title)
    description.text = getString(R.string.personal_profile_description)
    icon.setImageDrawable(resources.getDrawable(R.drawable.icon_profile, null))

    // The adapter is not kept in a field, so the check below reads it back from the list to
    // register the listener.
    list.adapter = ProfiloPersonaleAdapter(requireContext())
    list.layoutManager = object : LinearLayoutManager(activity, VERTICAL, false) {
    }

    // aggiunge i click listener per ogni riga
    val adapter = list.adapter
    if (adapter is ProfiloPersonaleAdapter) {

      adapter.setClickListener(this)
    }

    return fragmentLayout
  }

  // click delle varie righe
  override fun onItemClick(
    view: View?,
    position: Int
  ) {
    // A position outside 0 to 3 matches no branch and does nothing. Each branch finds the
    // NavController from this fragment and navigates with an action that carries no arguments.
    when (position) {
      0 -> {
        // modifica dati
        val navController = NavHostFragment.findNavController(this)
        navController.navigate(
          ProfiloPersonaleFragmentDirections.actionProfiloPersonaleFragmentToModificaDatiPersonaliFragment())
      }
      1 -> {
        // password
        val navController = NavHostFragment.findNavController(this)
        navController.navigate(ProfiloPersonaleFragmentDirections.actionProfiloPersonaleFragmentToModificaPasswordFragment())
      }
      2 -> {
        // dati bancari
        val navController = NavHostFragment.findNavController(this)
        navController.navigate(ProfiloPersonaleFragmentDirections.actionProfiloPersonaleFragmentToDatiBancariFragment())
      }
      3 -> {
        // preferenze privacy
        val navController = NavHostFragment.findNavController(this)
        navController.navigate(ProfiloPersonaleFragmentDirections.actionProfiloPersonaleFragmentToImpostazioniPrivacyFragment())
      }
    }
  }
}
