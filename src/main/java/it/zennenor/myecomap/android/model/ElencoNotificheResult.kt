/*
 * Pairs a Notifica list with an untyped error, both null by default.
 */
package it.zennenor.myecomap.android.model

data class ElencoNotificheResult(
        val success: List<Notifica>? = null,
        val error: Any? = null
)
