/*
 * Carries download parameters, a success string or an untyped error, all nullable.
 */
package it.zennenor.myecomap.android.model

data class DownloadDocumentoResult (
    val parameters: Map<String, Any>? = null,
    val success: String? = null,
    val error: Any? = null
)
