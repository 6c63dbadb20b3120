/*
 * Lets the user pick the current Rivendita from the list kept in SessionData, using the
 * PersonalDataFragment layout with the icon hidden. onCreateView loads the list and the current
 * entry from SessionData into a CambioRivenditaAdapter. A tap cancels pending API connections,
 * stores the tapped entry as current and moves the adapter's dot. It then saves the entry's id in
 * shared preferences and removes the SD_DatiRivendita, SD_Dashboard and SD_PagamentoInScadenza
 * session entries.
 */
package it.zennenor.myecomap.android.sections.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Rivendita
import it.norrezo.android.appengine.library.apiclient.APIClient
import it.norrezo.android.appengine.library.common.SessionData

class CambioRivenditaFragment : PersonalDataFragment(),CambioRivenditaAdapter.ItemClickListener {

    private var elencoRivendite : List<Rivendita>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = super.onCreateView(inflater, container, savedInstanceState)!!

        title.text = getString(R.string.cambio_rivendita_title)
        description.text = getString(R.string.cambio_rivendita_description)
        icon.setImageDrawable(null)
        icon.visibility = View.GONE

        // data to populate the RecyclerView with
        val context = this.requireContext()
        list.adapter = CambioRivenditaAdapter(context)
        list.layoutManager = object : LinearLayoutManager(activity, RecyclerView.VERTICAL, false) {}
        (list.adapter as? CambioRivenditaAdapter)?.setClickListener(this)

        // Current Rivendita
        val currentRivendita = SessionData.get("SD_CurrentRivendita") as? Rivendita
        // filterIsInstance drops elements that are not Rivendita. The adapter receives this same
        // list, so a clicked position indexes the same entry here.
        elencoRivendite = (SessionData.get("SD_ElencoRivendite") as? List<*>)?.filterIsInstance<Rivendita>()
        (list.adapter as? CambioRivenditaAdapter)?.setItems(elencoRivendite, currentRivendita?.idRivendita)

        return view

    }


    /**
     * position comes from the adapter built on elencoRivendite, so it picks the tapped entry from
     * this list.
     */
    override fun onItemClick(view: View?, position: Int) {

        // Select Rivendita
        val rivendita = this.elencoRivendite?.get(position)

        if (rivendita != null) {

            // Store Current Rivendita and cancel pending connections
            APIClient.cancelAllConnections()
            SessionData.set("SD_CurrentRivendita", rivendita)

            (list.adapter as? CambioRivenditaAdapter)?.changeCurrentRivendita(rivendita.idRivendita)

            // Only a non-null id can be written with putInt; an entry without an id still becomes
            // current but is not saved.
            if (rivendita.idRivendita != null) {
                val pref = this.activity?.getSharedPreferences("rivendita_data", Context.MODE_PRIVATE)
                if (pref != null) {
                    val editor = pref.edit()
                    editor.putInt("LastRivenditaViewed", rivendita.idRivendita!!)
                    editor.apply()
                }
            }

            // Rimuove i dati in sessione
            SessionData.remove("SD_DatiRivendita")
            SessionData.remove("SD_Dashboard")
            SessionData.remove("SD_PagamentoInScadenza")
        }
    }
}
