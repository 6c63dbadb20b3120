/*
 * Coil transition target that puts each loaded image into the home fragment's background view and
 * starts it when it is animatable; start and error do nothing, so the view keeps its current
 * drawable.
 */
package it.zennenor.myecomap.android.sections.home

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import coil.transition.TransitionTarget

class BackgroundImageTarget(private val homeFragment: HomeFragment) : TransitionTarget {
    override fun onStart(placeholder: Drawable?) { }
    override fun onError(error: Drawable?) { }

    override fun onSuccess(result: Drawable) {
        homeFragment.backgroundImage.setImageDrawable(result)
        (result as? Animatable)?.start()
    }

    override val drawable: Drawable?
        get() = homeFragment.backgroundImage.drawable
    override val view: ImageView
        get() = homeFragment.backgroundImage
}
