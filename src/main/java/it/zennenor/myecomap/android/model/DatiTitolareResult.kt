/*
 * Carries a parsed DatiTitolare on success or an untyped error, both null by default.
 */
package it.zennenor.myecomap.android.model

data class DatiTitolareResult(
    val success: DatiTitolare? = null,
    val error: Any? = null
)
