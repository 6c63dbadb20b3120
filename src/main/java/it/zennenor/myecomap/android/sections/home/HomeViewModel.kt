/*
 * Loads the home screen's data by looking up an API entry and endpoint in ConfigurationManager's
 * model, building parameters and starting an APIClient SOAP or JSON POST call. Replies arrive
 * through HttpRequestObserver callbacks, which are created on a method's first run and registered
 * under the request's action name, so later calls only resend the request. Results go to LiveData
 * fields the UI observes, and some are also cached in SessionData under "SD_" keys. Failures go to
 * SessionData.notifyError, the LiveData, or both. A successful registraDevice reply triggers
 * aggiornaBadge. If the API entry or endpoint is missing, every method does nothing.
 */
package it.zennenor.myecomap.android.sections.home

import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.configuration.EcomaponlineSOAPRequestInterface
import it.zennenor.myecomap.android.configuration.MyZennenorSOAPRequestInterface
import it.zennenor.myecomap.android.model.Dashboard2020Response
import it.zennenor.myecomap.android.model.DashboardResult
import it.zennenor.myecomap.android.model.DatiTitolareResult
import it.zennenor.myecomap.android.model.DatiTitolare_idRivenditaCodiceFiscaleResponse
import it.zennenor.myecomap.android.model.ElencoNotificheResult
import it.zennenor.myecomap.android.model.ElencoRivenditeResult
import it.zennenor.myecomap.android.model.ElencoRivendite_CodiceFiscaleResponse
import it.zennenor.myecomap.android.model.InvioSMSResponse
import it.zennenor.myecomap.android.model.ListaTicketResponse
import it.zennenor.myecomap.android.model.Notifiche_CodiceFiscaleResponse
import it.zennenor.myecomap.android.model.NotizieResponse
import it.zennenor.myecomap.android.model.NotizieResult
import it.zennenor.myecomap.android.model.TicketNotificheResponse
import it.norrezo.android.appengine.library.apiclient.APIClient
import it.norrezo.android.appengine.library.apiclient.HTTPMethod
import it.norrezo.android.appengine.library.apiclient.HttpRequestError
import it.norrezo.android.appengine.library.apiclient.HttpRequestObserver
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.toMap
import it.norrezo.android.appengine.library.configuration.ConfigurationManager
import org.json.JSONObject

/**
 * Keeps one observer per request type in nullable fields, so the same callback object is reused
 * for the lifetime of the view model.
 */
class HomeViewModel : ViewModel(){

    /**
     * Each private MutableLiveData is written only from the observer callbacks, and its read-only
     * LiveData twin is what the UI subscribes to.
     */
    private val _notizie = MutableLiveData<NotizieResult>()
    val notizie : LiveData<NotizieResult> = _notizie

    private val _datiTitolare = MutableLiveData<DatiTitolareResult>()
    val datiTitolare : LiveData<DatiTitolareResult> = _datiTitolare

    private val _elencoRivendite = MutableLiveData<ElencoRivenditeResult>()
    val elencoRivendite: LiveData<ElencoRivenditeResult> = _elencoRivendite

    /**
     * No method shown here writes this holder; notification results are kept only in SessionData.
     */
    private val _elencoNotifiche = MutableLiveData<ElencoNotificheResult>()
    val elencoNotifiche : LiveData<ElencoNotificheResult> = _elencoNotifiche

    private val _dashboard = MutableLiveData<DashboardResult>()
    val dashboard : LiveData<DashboardResult> = _dashboard

    /**
     * These fields start as null and are filled on the first call of their method; the null check
     * there prevents the same observer from being registered twice.
     */
    private var notizieObserver : HttpRequestObserver ? = null
    private var datiTitolareObserver : HttpRequestObserver ? = null
    private var elencoRivenditeObserver : HttpRequestObserver ? = null
    private var elencoNotificheObserver : HttpRequestObserver ? = null
    private var registraDeviceObserver : HttpRequestObserver ? = null
    private var dashboardObserver : HttpRequestObserver ? = null

    /**
     * This observer is registered for two actions, "notificheTicket" and "listaTicket", so its
     * success handler branches on the action name.
     */
    private var ticketObserver : HttpRequestObserver ? = null

    /**
     * Requests the dashboard for one sales point and fiscal code; the reply is published to
     * dashboard and cached as "SD_Dashboard".
     */
    fun getDashboard (idRivendita : Int, codiceFiscale : String){
        ConfigurationManager.model.api?.get("ecomaponline")?.let { apiItem ->
            apiItem.endpoints["dashboard2020"]?.let { endpoint ->
                val parameters : MutableMap<String, Any> = hashMapOf ()
                parameters["idRivendita"] = idRivendita
                parameters["CodiceFiscale"] = codiceFiscale
                // The observer is created and added only once; later calls skip this block and
                // only fire the request again.
                if (dashboardObserver==null) {
                    dashboardObserver = object : HttpRequestObserver {
                        override fun onRequestFailed(
                            action: String,
                            parameters: Map<String, Any?>?,
                            error: HttpRequestError?
                        ) {
                            // A failure with a null error object leaves both the LiveData and
                            // SessionData unchanged.
                            error?.let {
                                SessionData.notifyError("SD_Dashboard",it.message)
                                // The error message is forwarded as it is; the success path below
                                // uses a string resource id as the error instead.
                                _dashboard.value = DashboardResult(error = it.message)
                            }
                        }

                        override fun onRequestSucceeded(
                            action: String,
                            parameters: Map<String, Any?>?,
                            response: Any?
                        ) {
                            // A null response is ignored, so the UI gets no update at all in that
                            // case.
                            response?.let { r ->
                                val dashboard2020Response = r as? Dashboard2020Response
                                // A reply of another type fails the as? cast, and a reply with
                                // null rows also falls through; both reach the run block and
                                // report error_while_loading.
                                dashboard2020Response?.rows?.let {
                                    // The rows are cached in the session before the LiveData is
                                    // set, so an observer reacting to the LiveData can already
                                    // read "SD_Dashboard".
                                    SessionData.set("SD_Dashboard",it)
                                    _dashboard.value = DashboardResult(success = it)
                                } ?: run{
                                    SessionData.notifyError("SD_Dashboard",R.string.error_while_loading)
                                    _dashboard.value = DashboardResult (error = R.string.error_while_loading)
                                }
                            }
                        }
                    }
                    // The action string used here must match the action passed to loadSOAPURL
                    // below, or the callback would not be tied to this request.
                    APIClient.addObserver("dashboard2020", dashboardObserver!!)
                }
                APIClient.loadSOAPURL(
                    baseURL = apiItem.baseURL,
                    action = "dashboard2020",
                    soapMethod = endpoint,
                    requestInterface = EcomaponlineSOAPRequestInterface::class.java,
                    parser = Dashboard2020Response::class.java,
                    parameters = parameters,
                    namespace = apiItem.namespace
                )
            }
        }
    }

    /**
     * Sends a JSON POST with client tipo "4" for the given fiscal code. No observer is registered,
     * so this view model ignores the outcome.
     */
    fun aggiornaBadge (codiceFiscale: String){
        ConfigurationManager.model.api?.get("myecomap-json")?.let { apiItem ->
            apiItem.endpoints["aggiornaBadge"]?.let { endpoint ->
                val messageData : MutableMap<String, Any> = hashMapOf()
                val auth = hashMapOf<String,String>()
                auth["username"] = "x"
                auth["password"] = "x"
                auth["CodiceFiscale"] = codiceFiscale
                // The body has two objects, for example
                // {"auth":{"username":…,"password":…,"CodiceFiscale":"ABC"},"client":{"tipo":"4"}}.
                messageData["auth"] = auth
                val client = hashMapOf<String, String>()
                client["tipo"] = "4"
                messageData["client"] = client
                // The whole JSON body is sent as the single key of the post data
                val requestData : MutableMap <String,String> = mutableMapOf()
                // JSONObject serialises the nested hash maps into one string, and that string
                // becomes the map key with an empty value.
                requestData[JSONObject(messageData).toString()] = ""
                APIClient.loadURL(url = "${apiItem.baseURL}${endpoint}",action = "aggiornaBadge", parameters = requestData, method = HTTPMethod.POST)
            }
        }
    }

    /**
     * Sends a SOAP request with the message text and mobile number under the action
     * "inviaSMS_primoAccesso". No observer is added here, so nothing in this class reacts to the
     * reply.
     */
    fun inviaSmsPrimoAccesso(text : String, number : String){
        ConfigurationManager.model.api?.get("myecomap")?.let { apiItem ->
            apiItem.endpoints["inviaSMS"]?.let { endpoint ->
                val parameters = hashMapOf<String, String >()
                parameters["Testo"] = text
                parameters["Cellulare"] = number
                parameters["Oggetto"] = ""
                APIClient.loadSOAPURL(baseURL = apiItem.baseURL, action = "inviaSMS_primoAccesso", soapMethod = endpoint, requestInterface = MyZennenorSOAPRequestInterface::class.java,parser = InvioSMSResponse::class.java, parameters = parameters, namespace = apiItem.namespace)
            }
        }
    }

    /**
     * Registers the device for push use. On success, its observer reads the fiscal code back out
     * of the request body and calls aggiornaBadge with it.
     */
    fun registraDevice (codiceFiscale: String, token : String, device : String){
        ConfigurationManager.model.api?.get("myecomap-json")?.let { apiItem ->
            apiItem.endpoints["registraDevice"]?.let { endpoint ->
                if (registraDeviceObserver == null) {
                    registraDeviceObserver = object : HttpRequestObserver {
                        override fun onRequestSucceeded(
                            action: String,
                            parameters: Map<String, Any?>?,
                            response: Any?
                        ) {
                            // Only a non-null response triggers the badge update; failures are
                            // dropped in onRequestFailed.
                            response?.let { r ->
                                var userCF: String? = null
                                if (parameters != null) {
                                    // The request body is the single key of the post data
                                    val messageDataKeys: Set<String>? = parameters.keys
                                    val keysIterator = messageDataKeys?.iterator()
                                    if (messageDataKeys != null && keysIterator != null) {
                                        // Takes the first key of the post data, which is the JSON
                                        // string built below as the only entry.
                                        val postData = keysIterator.next()
                                        // Parses that JSON back into a map so the auth block and
                                        // its CodiceFiscale can be read without keeping the value
                                        // in a field.
                                        val messageData = JSONObject(postData).toMap()
                                        val auth = messageData["auth"] as Map<*, *>
                                        // A missing or non-string CodiceFiscale gives null, and
                                        // then aggiornaBadge is not called.
                                        userCF = auth["CodiceFiscale"] as? String
                                    }
                                }
                                userCF?.let {
                                    aggiornaBadge(it)
                                }
                            }
                        }

                        override fun onRequestFailed(
                            action: String,
                            parameters: Map<String, Any?>?,
                            error: HttpRequestError?
                        ) {
                            // Nothing to do here
                        }
                    }
                    APIClient.addObserver("registraDevice", registraDeviceObserver!!)
                }
                // Builds the same auth block as aggiornaBadge, with client tipo "1" plus the
                // device details.
                val messageData : MutableMap<String, Any> = hashMapOf()
                val auth = hashMapOf<String,String>()
                auth["username"] = "x"
                auth["password"] = "x"
                auth["CodiceFiscale"] = codiceFiscale
                messageData["auth"] = auth
                val client = hashMapOf<String, String>()
                client["tipo"] = "1"
                client["Token"] = token
                client["idDevice"] = device
                client["os"] = "android"
                // Build.MODEL and Build.VERSION.RELEASE come from the running device, so each
                // device reports its own model and OS release.
                client["Modello"] = Build.MODEL
                client["osVersion"] = Build.VERSION.RELEASE
                // The app version is a fixed literal here and is not read from the package info,
                // so it has to be changed by hand.
                client["AppVersion"] = "2.1.2"
                messageData["client"] = client
                val requestData : MutableMap <String,String> = mutableMapOf()
                // As in aggiornaBadge, the serialised JSON is the single key of the post data; the
                // success handler above relies on this layout to find it.
                requestData[JSONObject(messageData).toString()] = ""
                APIClient.loadURL(url = "${apiItem.baseURL}${endpoint}",action = "registraDevice", parameters = requestData, method = HTTPMethod.POST)
            }
        }
    }

    /**
     * Requests a fixed list of news and publishes it to notizie. Unlike the other loaders, it
     * writes nothing to SessionData.
     */
    fun getNotizieHome(){
        ConfigurationManager.model.api?.get("ecomaponline")?.let { apiItem ->
            apiItem.endpoints["notizie"]?.let { endpoint ->
                val parameters = hashMapOf<String, Any>()
                parameters["Zennenor"] = true
                parameters["myZennenor"] = true
                // Qta asks for 4 items, and idNotizia is sent as 0 on every call.
                parameters["Qta"] = 4
                parameters["idNotizia"] = 0
                if (notizieObserver==null) {
                    notizieObserver = object : HttpRequestObserver {
                        override fun onRequestFailed(
                            action: String,
                            parameters: Map<String, Any?>?,
                            error: HttpRequestError?
                        ) {
                            error?.let {
                                _notizie.value = NotizieResult(error = it.message)
                            }
                        }

                        override fun onRequestSucceeded(
                            action: String,
                            parameters: Map<String, Any?>?,
                            response: Any?
                        ) {
                            response?.let { r ->
                                val notizieResponse = r as? NotizieResponse
                                // Both a failed cast and null rows lead to the else branch and
                                // error_while_loading.
                                if (notizieResponse?.rows!=null) {
                                    _notizie.value =
                                        NotizieResult(success = notizieResponse.rows)
                                } else {
                                    _notizie.value =
                                        NotizieResult(error = R.string.error_while_loading)
                                }
                            }
                        }
                    }
                    // The observer is registered under "notizieHome", the action name used below,
                    // not under the endpoint key "notizie".
                    APIClient.addObserver("notizieHome", notizieObserver!!)
                }
                APIClient.loadSOAPURL(
                    baseURL = apiItem.baseURL,
                    action = "notizieHome",
                    soapMethod = endpoint,
                    requestInterface = EcomaponlineSOAPRequestInterface::class.java,
                    parser = NotizieResponse::class.java,
                    parameters = parameters,
                    namespace = apiItem.namespace
                )
            }
        }
    }

    /**
     * Loads the account holder's data for a fiscal code. The result is cached as "SD_DatiTitolare"
     * and published to datiTitolare.
     */
    fun getDatiTitolare (codiceFiscale: String) {
        ConfigurationManager.model.api?.get("ecomaponline")?.let { apiItem ->
            apiItem.endpoints["datiTitolare"]?.let { endpoint ->
                val parameters : MutableMap<String, Any> = hashMapOf ()
                // idRivendita is always sent as 0 here; only the fiscal code varies between calls.
                parameters["idRivendita"] = 0
                parameters["CodiceFiscale"] = codiceFiscale
                if (datiTitolareObserver==null) {
                    datiTitolareObserver = object : HttpRequestObserver {
                        override fun onRequestFailed(
                            action: String,
                            parameters: Map<String, Any?>?,
                            error: HttpRequestError?
                        ) {
                            error?.let {
                                SessionData.notifyError("SD_DatiTitolare",it.message)
                                _datiTitolare.value = DatiTitolareResult(error = it.message)
                            }
                        }

                        override fun onRequestSucceeded(
                            action: String,
                            parameters: Map<String, Any?>?,
                            response: Any?
                        ) {
                            response?.let { r ->
                                val datiTitolareResponse = r as? DatiTitolare_idRivenditaCodiceFiscaleResponse
                                // A successful reply with no datiTitolare is treated like a parse
                                // failure and reported as error_while_loading.
                                datiTitolareResponse?.datiTitolare?.let {
                                    SessionData.set("SD_DatiTitolare",it)
                                    _datiTitolare.value = DatiTitolareResult(success = it)
                                } ?: run {
                                    SessionData.notifyError("SD_DatiTitolare",R.string.error_while_loading)
                                    _datiTitolare.value = DatiTitolareResult(error = R.string.error_while_loading)
                                }
                            }
                        }
                    }
                    APIClient.addObserver("datiTitolare", datiTitolareObserver!!)
                }
                APIClient.loadSOAPURL(
                    baseURL = apiItem.baseURL,
                    action = "datiTitolare",
                    soapMethod = endpoint,
                    requestInterface = EcomaponlineSOAPRequestInterface::class.java,
                    parser = DatiTitolare_idRivenditaCodiceFiscaleResponse::class.java,
                    parameters = parameters,
                    namespace = apiItem.namespace
                )
            }
        }
    }

    /**
     * Loads the sales points for a fiscal code into elencoRivendite. Errors are reported under the
     * "SD_CurrentRivendita" key.
     */
    fun getElencoRivendite (codiceFiscale: String) {
        ConfigurationManager.model.api?.get("ecomaponline")?.let { apiItem ->
            apiItem.endpoints["elencoRivendite"]?.let { endpoint ->
                val parameters : MutableMap<String, Any> = hashMapOf ()
                parameters["CodiceFiscale"] = codiceFiscale
                if (elencoRivenditeObserver==null) {
                    elencoRivenditeObserver = object : HttpRequestObserver {
                        override fun onRequestFailed(
                            action: String,
                            parameters: Map<String, Any?>?,
                            error: HttpRequestError?
                        ) {
                            error?.let {
                                SessionData.notifyError("SD_CurrentRivendita",it.message)
                                _elencoRivendite.value = ElencoRivenditeResult(error = it.message)
                            }
                        }

                        override fun onRequestSucceeded(
                            action: String,
                            parameters: Map<String, Any?>?,
                            response: Any?
                        ) {
                            response?.let { r ->
                                val elencoRivenditeResponse = r as? ElencoRivendite_CodiceFiscaleResponse
                                // The success path only updates the LiveData and caches nothing in
                                // SessionData, unlike the failure path below.
                                elencoRivenditeResponse?.elencoRivendite?.let {
                                    _elencoRivendite.value = ElencoRivenditeResult(success = it)
                                } ?: run {
                                    SessionData.notifyError("SD_CurrentRivendita",R.string.error_while_loading)
                                    _elencoRivendite.value = ElencoRivenditeResult(error = R.string.error_while_loading)
                                }
                            }
                        }
                    }
                    APIClient.addObserver("elencoRivendite", elencoRivenditeObserver!!)
                }
                APIClient.loadSOAPURL(
                    baseURL = apiItem.baseURL,
                    action = "elencoRivendite",
                    soapMethod = endpoint,
                    requestInterface = EcomaponlineSOAPRequestInterface::class.java,
                    parser = ElencoRivendite_CodiceFiscaleResponse::class.java,
                    parameters = parameters,
                    namespace = apiItem.namespace
                )
            }
        }
    }

    /**
     * Loads notifications for a fiscal code. Results only reach SessionData under
     * "SD_ElencoNotifiche", and no LiveData is written.
     */
    fun getNotifiche (codiceFiscale: String) {
        ConfigurationManager.model.api?.get("ecomaponline")?.let { apiItem ->
            apiItem.endpoints["elencoNotifiche"]?.let { endpoint ->
                val parameters : MutableMap<String, Any> = hashMapOf ()
                parameters["CodiceFiscale"] = codiceFiscale
                if (elencoNotificheObserver==null) {
                    elencoNotificheObserver = object : HttpRequestObserver {
                        override fun onRequestFailed(
                            action: String,
                            parameters: Map<String, Any?>?,
                            error: HttpRequestError?
                        ) {
                            // A failure only notifies the session; no error value is posted
                            // anywhere else.
                            error?.let {
                                SessionData.notifyError("SD_ElencoNotifiche",it.message)
                            }
                        }

                        override fun onRequestSucceeded(action: String, parameters: Map<String, Any?>?, response: Any?
                        ) {
                            response?.let { r ->
                                if (action=="elencoNotifiche") {
                                    val elencoNotificheResponse = r as? Notifiche_CodiceFiscaleResponse
                                    elencoNotificheResponse?.rows?.let {
                                        SessionData.set("SD_ElencoNotifiche", it)
                                    } ?: run {
                                        SessionData.notifyError("SD_ElencoNotifiche",R.string.error_while_loading)
                                    }
                                }
                            }
                        }
                    }
                    APIClient.addObserver("elencoNotifiche", elencoNotificheObserver!!)
                    APIClient.addObserver("elencoNotifiche", elencoNotificheObserver!!)
                }
                APIClient.loadSOAPURL(
                    baseURL = apiItem.baseURL,
                    action = "elencoNotifiche",
                    soapMethod = endpoint,
                    requestInterface = EcomaponlineSOAPRequestInterface::class.java,
                    parser = Notifiche_CodiceFiscaleResponse::class.java,
                    parameters = parameters,
                    namespace = apiItem.namespace
                )
            }
        }
    }



    /**
     * Loads the unread ticket count for a fiscal code and stores it in SessionData as
     * "SD_TicketNonLetti"; no LiveData is written.
     */
    fun getNotificheTicket(codiceFiscale: String) {
        ConfigurationManager.model.api?.get("myecomap")?.let { apiItem ->
            apiItem.endpoints["notificheTicket"]?.let { endpoint ->
                val parameters : MutableMap<String, Any> = hashMapOf ()
                // This endpoint takes the fiscal code under the key CF, not CodiceFiscale as in
                // the other requests.
                parameters["CF"] = codiceFiscale
                if (ticketObserver==null) {
                    ticketObserver = object : HttpRequestObserver {
                        override fun onRequestFailed(
                            action: String,
                            parameters: Map<String, Any?>?,
                            error: HttpRequestError?
                        ) {
                            error?.let { SessionData.notifyError("SD_TicketNonLetti",it.message) }
                        }

                        override fun onRequestSucceeded(
                            action: String,
                            parameters: Map<String, Any?>?,
                            response: Any?
                        ) {
                            response?.let { r ->
                                if (action == "notificheTicket") {
                                    val notificheResponse = r as? TicketNotificheResponse
                                    // A notificheTicket reply supplies the count directly; a null
                                    // count, or a reply of another type, reports
                                    // error_while_loading.
                                    notificheResponse?.count?.let {
                                        SessionData.set(
                                            "SD_TicketNonLetti",
                                            it
                                        )
                                    } ?: run {
                                        SessionData.notifyError(
                                            "SD_TicketNonLetti",
                                            R.string.error_while_loading
                                        )
                                    }
                                } else if (action == "listaTicket") {
                                    val listaTicketResponse = r as? ListaTicketResponse
                                    listaTicketResponse?.rows?.let {
                                        // Counts the rows whose nuovo equals 1; for rows with
                                        // nuovo 1, 0 and 1 the stored value is 2, and an empty
                                        // list stores 0.
                                        SessionData.set(
                                            "SD_TicketNonLetti", it.count { t ->
                                                t.nuovo == 1
                                            }
                                        )
                                    } ?: run {
                                        SessionData.notifyError(
                                            "SD_TicketNonLetti",
                                            R.string.error_while_loading
                                        )
                                    }
                                }
                            }
                        }
                    }
                    APIClient.addObserver("notificheTicket", ticketObserver!!)
                    // Registering for "listaTicket" as well means any completed request with that
                    // action also refreshes the same unread counter.
                    APIClient.addObserver("listaTicket", ticketObserver!!)
                }
                // Only the notificheTicket request is sent from here; the listaTicket branch runs
                // only when another request with that action completes.
                APIClient.loadSOAPURL(
                    baseURL = apiItem.baseURL,
                    action = "notificheTicket",
                    soapMethod = endpoint,
                    requestInterface = MyZennenorSOAPRequestInterface::class.java,
                    parser = TicketNotificheResponse::class.java,
                    parameters = parameters,
                    namespace = apiItem.namespace
                )
            }
        }
    }
}
