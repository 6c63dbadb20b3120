/*
 * Describes one API service: base URL, name, namespace and named endpoints.
 */
package it.norrezo.android.appengine.library.configuration

data class APIItem(
    var baseURL: String,
    var serviceName: String,
    var namespace: String,
    var endpoints: Map<String, String>
)
