/*
 * Maps animation time to progress through a cosine damped both exponentially and linearly, so that
 * the curve reaches exactly 1 at the end.
 */
package it.norrezo.android.appengine.library.common

import android.view.animation.Interpolator
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.exp

/**
 * An ease-out that overshoots the end and settles with the given number of damped bounces of
 * amplitude energy (HomeFragment and HomeNewsFragment snap their views with it).
 */
class BetterBounceInterpolator(private val bounces: Int, private val energy: Double) : Interpolator {
    override fun getInterpolation(input: Float): Float {
        // Inputs from 1 upward return exactly 1, the same value the formula gives at t = 1.
        if (input >= 1f) return 1f
        val t = input.toDouble()
        // a decaying cosine around 1: 0 at t = 0, settles at 1, crossing it (bounces + 0.5) times
        val frequency = PI * (bounces + 0.5)
        // energy is clamped to the range 0 to 1, giving a decay of 5 at 0 and 3 at 1: the more
        // energy, the slower the bounces fade.
        val decay = 3.0 + 2.0 * (1.0 - energy.coerceIn(0.0, 1.0))
        // With bounces = 2 and energy = 1, the frequency is 2.5π and the decay 3; the curve equals
        // 1 at t = 0.2 and 0.6, and at t = 0.4 the cosine is -1, so the value is 1 + e^-1.2 × 0.6
        // ≈ 1.18.
        val value = 1.0 - cos(frequency * t) * exp(-decay * t) * (1.0 - t)
        return value.toFloat()
    }
}
