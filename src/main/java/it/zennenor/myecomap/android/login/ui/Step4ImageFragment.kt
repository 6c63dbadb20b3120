/*
 * Supplies the image page of the fourth walkthrough step; onCreateView only inflates its layout,
 * with no styling or listeners, and passes false so the container adds the view itself.
 */
package it.zennenor.myecomap.android.login.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import it.zennenor.myecomap.android.R

class Step4ImageFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance() = Step4ImageFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.step4_image_fragment, container, false)
    }

}
