/*
 * Immutable holder for a login identifier, a numeric user type and the master flag, with value
 * equality.
 */
package it.zennenor.myecomap.android.model

data class Utente (
    val codiceFiscaleLogin: String,
    val tipoUtente: Int,
    val isMaster: Boolean
)
