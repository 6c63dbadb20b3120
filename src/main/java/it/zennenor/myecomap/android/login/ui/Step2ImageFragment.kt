/*
 * Shows a static image page for the second onboarding step, with no logic beyond inflating its
 * layout.
 */
package it.zennenor.myecomap.android.login.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import it.zennenor.myecomap.android.R

class Step2ImageFragment : Fragment() {

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.step2_image_fragment, container, false)
	}

	companion object {
		@JvmStatic
		fun newInstance() = Step2ImageFragment()
	}
}
