/*
 * Builds a three-row menu on the PersonalDataFragment layout, with its own title, description and
 * icon. Each tapped row navigates to a different destination through
 * DatiRivenditaFragmentDirections.
 */
package it.zennenor.myecomap.android.sections.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import it.zennenor.myecomap.android.R

class DatiRivenditaFragment : PersonalDataFragment(),  DatiRivenditaAdapter.ItemClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = super.onCreateView(inflater, container, savedInstanceState)!!

        title.text = getString(R.string.rivendita_title)
        description.text = getString(R.string.rivendita_description)
        icon.setImageDrawable(resources.getDrawable(R.drawable.icon_rivendita, null))

        // data to populate the RecyclerView with
        list.adapter = DatiRivenditaAdapter(requireContext())
        list.layoutManager = object : LinearLayoutManager(activity, RecyclerView.VERTICAL, false) {}
        (list.adapter as? DatiRivenditaAdapter)?.setClickListener(this)

        return view

    }


    override fun onItemClick(view: View?, position: Int) {
        // Positions follow the row order of DatiRivenditaAdapter: 0 opens the
        // ModificaDatiRivenditaFragment action, 1 the ModificaDatiFatturazioneFragment action and
        // 2 the CambioRivenditaFragment action. Any other value does nothing.
        when (position) {
            0 -> {
                findNavController().navigate(DatiRivenditaFragmentDirections.actionDatiRivenditaFragmentToModificaDatiRivenditaFragment())
            }
            1 -> {
                findNavController().navigate(DatiRivenditaFragmentDirections.actionDatiRivenditaFragmentToModificaDatiFatturazioneFragment())
            }
            2 -> {
                findNavController().navigate(DatiRivenditaFragmentDirections.actionDatiRivenditaFragmentToCambioRivenditaFragment())
            }
        }
    }

}
