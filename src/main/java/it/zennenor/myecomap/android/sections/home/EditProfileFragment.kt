/*
 * Shows the personal profile on the shared personal-data screen. After the parent builds the view,
 * it sets the title, description and icon, then fills the list through a vertical
 * ProfiloPersonaleAdapter and registers itself for item clicks.
 */
package it.zennenor.myecomap.android.sections.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import it.zennenor.myecomap.android.R

class EditProfileFragment : PersonalDataFragment(), ProfiloPersonaleAdapter.ItemClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        title.text =  getString(R.string.personal_profile_title)
        description.text =  getString(R.string.personal_profile_description)
        icon.setImageDrawable(resources.getDrawable(R.drawable.icon_profile, null))
        list.adapter = ProfiloPersonaleAdapter(requireContext())
        list.layoutManager = object : LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {}
        // The adapter set just above is read back through a safe cast, so registration is skipped
        // only if the list returns another type.
        val adapter = list.adapter as? ProfiloPersonaleAdapter
        adapter?.setClickListener(this)
        return view
    }

    override fun onItemClick(view: View?, position: Int) {
        TODO("Not yet implemented")
    }
}
