/*
 * Carries either a recovered login or an error of any type.
 */
package it.zennenor.myecomap.android.model

data class RecuperoLoginResult(
    val success: RecuperoLogin? = null,
    val error: Any? = null
)
