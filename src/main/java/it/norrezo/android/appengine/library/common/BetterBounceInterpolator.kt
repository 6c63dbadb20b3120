package it.norrezo.android.appengine.library.common

import android.view.animation.Interpolator
import kotlin.math.PI
import kotlin.math.cos

/**
 * An ease-out that reaches the end value early, overshoots it and settles there after `bounces`
 * damped swings. `energy` scales the swings after the first arrival (1.0 keeps them, 0.0 removes
 * them); the swings shrink to nothing at the end, so the interpolation ends exactly at 1.
 */
class BetterBounceInterpolator(private val bounces: Int, private val energy: Double) : Interpolator {

    /** cos(omega * t) has its first zero (the first arrival at 1) and then `bounces` extremes in 0..1. */
    private val omega = (bounces + 0.5) * PI
    private val firstArrival = 0.5 * PI / omega

    override fun getInterpolation(input: Float): Float {
        val t = input.toDouble().coerceIn(0.0, 1.0)
        val envelope = (1.0 - t) * (1.0 - t) * if (t <= firstArrival) 1.0 else energy
        return (1.0 - cos(omega * t) * envelope).toFloat()
    }
}
