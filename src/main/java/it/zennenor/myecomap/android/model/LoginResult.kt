/*
 * Pairs an optional Utente success value with an untyped error, both null by default.
 */
package it.zennenor.myecomap.android.model

data class LoginResult(
        val success: Utente? = null,
        val error: Any? = null
)
