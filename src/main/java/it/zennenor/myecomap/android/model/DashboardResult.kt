/*
 * Pairs optional Servizio rows with an optional error of any type.
 */
package it.zennenor.myecomap.android.model

data class DashboardResult(
    val success: List<Servizio>? = null,
    val error: Any? = null
)
