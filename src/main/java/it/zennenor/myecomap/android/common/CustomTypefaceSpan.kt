/*
 * Draws and measures a span of text in a given Typeface object; both hooks share one helper, so
 * text is measured with the same face it is drawn in.
 */
package it.zennenor.myecomap.android.common

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * A TypefaceSpan that draws its range with a given Typeface (e.g. a font resource) instead of a
 * family name. Callers pass ResourcesCompat.getFont's nullable result: with no Typeface the
 * paint is left as it is.
 */
class CustomTypefaceSpan(family: String, private val newType: Typeface?) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        newType?.let { applyCustomTypeFace(ds, it) }
    }

    override fun updateMeasureState(paint: TextPaint) {
        newType?.let { applyCustomTypeFace(paint, it) }
    }

    private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
        // A style the old typeface had and the new one lacks is faked, as TextView does.
        val oldStyle = paint.typeface?.style ?: 0
        // Bits set in the old style but clear in the new one: an old BOLD_ITALIC (3) over a BOLD
        // face (1) gives 2, so only italic is faked by skewing.
        val fake = oldStyle and tf.style.inv()
        if (fake and Typeface.BOLD != 0) paint.isFakeBoldText = true
        if (fake and Typeface.ITALIC != 0) paint.textSkewX = -0.25f
        paint.typeface = tf
    }
}
