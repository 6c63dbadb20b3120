/*
 * Sends requests through APIClient, reading endpoints from ConfigurationManager, and hands the
 * results to views through three LiveData streams: row lists, SOAP document downloads and raw file
 * downloads. Each stream has one observer, built the first time its request method runs and then
 * reused. Before each request the observer is registered under that request's action. Results are
 * written with postValue, so callbacks may arrive on any thread. detachObservers unregisters and
 * clears all three observers, so the next request builds a fresh one.
 */
package it.zennenor.myecomap.android.sections

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.configuration.EcomaponlineSOAPRequestInterface
import it.zennenor.myecomap.android.configuration.MyZennenorSOAPRequestInterface
import it.zennenor.myecomap.android.model.Documento_DownloadResponse
import it.zennenor.myecomap.android.model.DownloadDocumentoResult
import it.zennenor.myecomap.android.model.ResultRows
import it.zennenor.myecomap.android.model.SOAPParser
import it.norrezo.android.appengine.library.apiclient.APIClient
import it.norrezo.android.appengine.library.apiclient.DownloadFileResult
import it.norrezo.android.appengine.library.apiclient.HTTPMethod
import it.norrezo.android.appengine.library.apiclient.HttpRequestError
import it.norrezo.android.appengine.library.apiclient.HttpRequestObserver
import it.norrezo.android.appengine.library.configuration.ConfigurationManager

import org.json.JSONObject

class CommonViewModel : ViewModel() {

    private val _rows = MutableLiveData<ResultRows>()
    val rows: LiveData<ResultRows> = _rows
    /**
     * Stays null until the first getRows call that finds its endpoint in the configuration. One
     * instance serves every action passed to getRows, so results for different actions arrive on
     * the same rows stream.
     */
    private var rowsObserver: HttpRequestObserver? = null

    private val _download = MutableLiveData<DownloadDocumentoResult>()
    val download: LiveData<DownloadDocumentoResult> = _download
    private var downloadObserver: HttpRequestObserver? = null

    private val _fileDownload = MutableLiveData<DownloadFileResult>()
    val fileDownload: LiveData<DownloadFileResult> = _fileDownload
    private var fileDownloadObserver: HttpRequestObserver? = null

    /**
     * Sends a JSON POST and registers no observer, so its outcome reaches none of the LiveData
     * streams. If the "myecomap-json" API or its "aggiornaBadge" endpoint is missing from the
     * configuration, nothing is sent.
     */
    fun aggiornaBadge(codiceFiscale : String) {
        ConfigurationManager.model.api?.get("myecomap-json")?.let { api ->
            api.endpoints["aggiornaBadge"]?.let {
                // JSONObject turns the nested maps into nested JSON objects, giving a body shaped
                // like {"auth":{...},"client":{...}}.
                val parameters = HashMap<String, Any>()
                parameters["auth"] = HashMap<String, String>().apply {
                    this["username"]="x"
                    this["password"]="x"
                    this["CodiceFiscale"]=codiceFiscale
                }
                parameters["client"] = HashMap<String, String>().apply {
                    this["tipo"]="4"
                }
                // The JSON body is sent as the only parameter key, with an empty value
                APIClient.loadURL(
                    api.baseURL + api.endpoints["aggiornaBadge"],
                    "aggiornaBadge",
                    HashMap<String, String>().apply { put(JSONObject(parameters).toString(),"") },
                    method = HTTPMethod.POST
                )
            }
        }
    }

    /**
     * Each observer is removed from APIClient only if it exists, then set to null. A second call
     * in a row therefore does nothing.
     */
    fun detachObservers() {
        rowsObserver?.let {
            APIClient.removeObserver(it)
            rowsObserver = null
        }
        downloadObserver?.let {
            APIClient.removeObserver(it)
            downloadObserver = null
        }
        fileDownloadObserver?.let {
            APIClient.removeObserver(it)
            fileDownloadObserver = null
        }
    }

    /**
     * Asks the "ecomaponline" SOAP service for the document named by path and reports the result
     * on download. Nothing happens if that API or its "downloadDocumento" endpoint is not
     * configured.
     */
    fun downloadDocumento(path : String) {
        ConfigurationManager.model.api?.get("ecomaponline")?.let { api ->
            api.endpoints["downloadDocumento"]?.let { operation ->
                if (downloadObserver == null) {
                    downloadObserver = object : HttpRequestObserver {
                        override fun onRequestFailed(action: String, parameters: Map<String, Any>?, error: HttpRequestError?) {
                            // A failure reported without an error object posts nothing, so
                            // observers of download see no change.
                            error?.let {
                                _download.postValue(DownloadDocumentoResult(parameters, error = error.message))
                            }
                        }

                        override fun onRequestSucceeded(action: String, parameters: Map<String, Any>?, response: Any?) {
                            // A null response posts nothing. A response of another type, or one
                            // whose data is null, posts the generic loading-error string resource
                            // instead of a message.
                            response?.let {
                                (response as? Documento_DownloadResponse)?.data?.let { data ->
                                    _download.postValue(DownloadDocumentoResult(parameters, success = data))
                                } ?: run {
                                    _download.postValue(DownloadDocumentoResult(parameters, error = R.string.error_while_loading))
                                }
                            }
                        }
                    }
                }
                // Registration happens on every call, before the request starts, so the callback
                // for the "downloadDocumento" action is in place when the response arrives.
                APIClient.addObserver("downloadDocumento", downloadObserver!!)
                val parameters = HashMap<String, Any>()
                parameters["DocumentName"] = path
                APIClient.loadSOAPURL(
                    api.baseURL,
                    "downloadDocumento",
                    operation,
                    EcomaponlineSOAPRequestInterface::class.java,
                    Documento_DownloadResponse::class.java,
                    parameters,
                    api.namespace
                )
            }
        }
    }

    /**
     * Unlike the other request methods, this one skips the configuration lookup and fetches url
     * directly. The result is sent to fileDownload under the caller's action.
     */
    fun downloadFile(
        url: String,
        action: String,
        parameters: HashMap<String, Any>? = null,
        headers: HashMap<String, String> = HashMap()
    ) {
        if (fileDownloadObserver == null) {
            fileDownloadObserver = object : HttpRequestObserver {
                override fun onRequestFailed(action: String, parameters: Map<String, Any>?, error: HttpRequestError?) {
                    error?.let {
                        _fileDownload.postValue(DownloadFileResult(parameters, error = error.message))
                    }
                }

                override fun onRequestSucceeded(action: String, parameters: Map<String, Any>?, response: Any?) {
                    response?.let {
                        // Only a ByteArray counts as a downloaded file. Any other non-null
                        // response is reported as a loading error.
                        if (response is ByteArray) {
                            _fileDownload.postValue(DownloadFileResult(parameters, success = response))
                        } else {
                            _fileDownload.postValue(DownloadFileResult(parameters, error = R.string.error_while_loading))
                        }
                    }
                }
            }
        }
        // Every action shares the one observer, so results of several downloads land on the same
        // stream. The parameters echoed in each result tell them apart.
        APIClient.addObserver(action, fileDownloadObserver!!)
        APIClient.downloadFile(url, action, parameters, headers)
    }

    /**
     * Looks up the named API and its endpoint, then either just listens or also starts a SOAP
     * request whose response is parsed by parser into rows. If the API or the endpoint is not
     * configured, nothing is registered or sent.
     */
    fun getRows(
        action: String,
        parser: Class<*>,
        parameters: Map<String, Any?>? = null,
        api: String = "ecomaponline",
        addObserverOnly : Boolean = false,
        endpoint : String? = null
    ) {
        // The endpoint only changes which configured operation is used. For example, action
        // "listA" with endpoint "listB" calls operation "listB", while the observer and the
        // request both stay keyed by "listA".
        val operationId = endpoint ?: action
        ConfigurationManager.model.api?.get(api)?.let { apiConfiguration ->
            apiConfiguration.endpoints[operationId]?.let { operation ->
                if (rowsObserver == null) {
                    rowsObserver = object : HttpRequestObserver {
                        override fun onRequestFailed(action: String, parameters: Map<String, Any>?, error: HttpRequestError?) {
                            error?.let {
                                _rows.postValue(ResultRows(action, parameters, error = error.message))
                            }
                        }

                        override fun onRequestSucceeded(action: String, parameters: Map<String, Any>?, response: Any?) {
                            response?.let {
                                // If the response is not a SOAPParser, the posted result carries
                                // null rows rather than an error.
                                _rows.postValue(ResultRows(action, parameters, (response as? SOAPParser)?.rows))
                            }
                        }
                    }
                }
                APIClient.addObserver(action, rowsObserver!!)
                // With addObserverOnly, the observer is registered so results for this action
                // started elsewhere are received, but no new request is sent.
                if (addObserverOnly)
                    return
                // A null value is sent as an empty element.
                val sent = parameters?.mapValues { it.value ?: "" }
                // Only the api name "myecomap" uses MyZennenorSOAPRequestInterface. Every other
                // name, including the default "ecomaponline", goes through
                // EcomaponlineSOAPRequestInterface.
                if (api == "myecomap") {
                    APIClient.loadSOAPURL(apiConfiguration.baseURL, action, operation, MyZennenorSOAPRequestInterface::class.java, parser, sent, apiConfiguration.namespace)
                } else {
                    APIClient.loadSOAPURL(apiConfiguration.baseURL, action, operation, EcomaponlineSOAPRequestInterface::class.java, parser, sent, apiConfiguration.namespace)
                }
            }
        }
    }

}
