package it.zennenor.myecomap.android.model

/**
 * Modello dei dati restituiti.
 */
data class ResultRows (
    val action: String? = null,
    val parameters: Map<String, Any>? = null,
    val success: Any? = null,
    val error: Any? = null
)
