/*
 * Carries an optional Rivendita list and an untyped error value.
 */
package it.zennenor.myecomap.android.model

data class ElencoRivenditeResult(val success: List<Rivendita>? = null, val error: Any? = null)
