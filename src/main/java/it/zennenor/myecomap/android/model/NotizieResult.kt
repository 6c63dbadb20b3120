/*
 * Pairs an optional Notizia list with an optional error of any type.
 */
package it.zennenor.myecomap.android.model

data class NotizieResult(
    val success: List<Notizia>? = null,
    val error: Any? = null
)
