/*
 * Runs the login flow's server calls and exposes their outcomes as LiveData. Each public method
 * first looks up an API entry by key in ConfigurationManager.model, along with its endpoint. It
 * then registers a new HttpRequestObserver with APIClient under an action name and starts a SOAP
 * request through loadSOAPURL, passing the Retrofit interface class and the expected response
 * class. The observer turns the reply into a result object and posts it to the matching private
 * MutableLiveData, which the UI reads through the paired read-only field. postValue lets the
 * callbacks deliver from any thread.
 */
package it.zennenor.myecomap.android.login.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.configuration.EcomaponlineSOAPRequestInterface
import it.zennenor.myecomap.android.configuration.MyZennenorSOAPRequestInterface
import it.zennenor.myecomap.android.model.InvioSMSResponse
import it.zennenor.myecomap.android.model.LoginResult
import it.zennenor.myecomap.android.model.Login_2021Response
import it.zennenor.myecomap.android.model.Login_RecuperoResponse
import it.zennenor.myecomap.android.model.RecuperoLoginResult
import it.zennenor.myecomap.android.model.ResultRows
import it.zennenor.myecomap.android.model.Utente
import it.norrezo.android.appengine.library.apiclient.APIClient
import it.norrezo.android.appengine.library.apiclient.HttpRequestError
import it.norrezo.android.appengine.library.apiclient.HttpRequestObserver
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.configuration.ConfigurationManager

class LoginViewModel : ViewModel() {

    private val _loginForm = MutableLiveData<LoginFormState>()
    val loginFormState: LiveData<LoginFormState> = _loginForm

    /**
     * Set only by login. It carries either the logged-in Utente or an error value, which is a
     * string resource id or the HttpRequestError message.
     */
    private val _loginResult = MutableLiveData<LoginResult>()
    val loginResult: LiveData<LoginResult> = _loginResult

    /**
     * Set only by recuperaPassword, with either the recovered value or the HttpRequestError
     * message.
     */
    private val _recuperaPasswordResult = MutableLiveData<RecuperoLoginResult>()
    val recuperaPasswordResult: LiveData<RecuperoLoginResult> = _recuperaPasswordResult

    /**
     * Set only by inviaSmsRecuperoPassword. The third constructor argument is true on success, and
     * the fourth holds the error message on failure.
     */
    private val _inviaSMSResult = MutableLiveData<ResultRows>()
    val inviaSMSResult: LiveData<ResultRows> = _inviaSMSResult

    /**
     * Sends text to number through the myecomap API's inviaSMS endpoint, with an empty Oggetto.
     * The outcome arrives later on inviaSMSResult, not as a return value.
     */
    fun inviaSmsRecuperoPassword(text: String, number: String) {

        val apiListener = object : HttpRequestObserver{

            // A failure with a null error posts nothing, so the UI gets no result for it.
            override fun onRequestFailed(action: String, params: MutableMap<String, out Any>?, error: HttpRequestError?) {
                if (error != null){
                    _inviaSMSResult.postValue(ResultRows(null,null,null, error.message))
                }
            }

            // Any non-null response counts as success; its content is not inspected.
            override fun onRequestSucceeded(action: String, params: MutableMap<String, out Any>?, response: Any?) {
                if (response != null) {
                    _inviaSMSResult.postValue(ResultRows(null,null,true, null))
                }
            }

        }

        val model = ConfigurationManager.model
        val api = model.api
        val apiItem = api?.get("myecomap")

        // Missing configuration ends the call silently: no observer is registered, no request is
        // sent and no LiveData changes.
        if (api == null || apiItem == null || apiItem.endpoints["inviaSMS"] == null) {
            return

        }

        val params = HashMap<String, String>().apply {
            put("Testo",text)
            put("Cellulare", number)
            put("Oggetto","")
        }

        val action = "inviaSMS_recuperaPassword"

        // A new observer is registered under this action name on every call, before the request
        // starts.
        APIClient.addObserver(action, apiListener)

        APIClient.loadSOAPURL(apiItem.baseURL,
            action,
            apiItem.endpoints["inviaSMS"] as String,
            MyZennenorSOAPRequestInterface::class.java,
            InvioSMSResponse::class.java,
            params,
            apiItem.namespace
        )
    }

    /**
     * Checks credentials against the ecomaponline login endpoint, sending username as
     * CodiceFiscale. The outcome is posted to loginResult, and on success the user is also stored
     * in SessionData.
     */
    fun login(username: String, password: String) {

        val apiListener = object : HttpRequestObserver{
            override fun onRequestFailed(action: String, params: MutableMap<String, out Any>?, error: HttpRequestError?) {
                if (error != null){
                    _loginResult.postValue(LoginResult(null, error.message))
                }
            }

            override fun onRequestSucceeded(action: String, params: MutableMap<String, out Any>?, response: Any?) {
                if (response != null) {

                    // A response of any other type, and a missing utente below, ends the callback
                    // without posting a result.
                    if (response is Login_2021Response){

                        val utente = response.utente ?: return

                        val tipoSocio = utente.tipoSocio
                        // "KO-0" marks rejected credentials. Any other value is parsed as an
                        // integer, e.g. "3" becomes 3; a missing or non-numeric type is an error.
                        if (tipoSocio != null && tipoSocio == "KO-0"){
                            _loginResult.postValue(LoginResult(null, R.string.login_wrong_username_or_password))
                        }else if (tipoSocio?.toIntOrNull() == null){
                            _loginResult.postValue(LoginResult(null, R.string.error_while_loading))
                        }else{

                            // The Utente keeps the username passed in, not a value from the
                            // response, and a null amministratore becomes false. For example,
                            // tipoSocio "3" with no flag gives Utente(username, 3, false).
                            val user =  Utente(username, tipoSocio.toInt(), utente.amministratore ?: false)
                            // The user is stored in the session before the result is posted, so
                            // code reacting to loginResult can already read it under this key.
                            SessionData.set("SD_UtenteLoggato", user)

                            _loginResult.postValue(LoginResult(user))
                        }


                    }

                }
            }

        }

        val model = ConfigurationManager.model
        val api = model.api
        val apiItem = api?.get("ecomaponline")

        // This is the same silent return as in the SMS call, here taken when the login endpoint is
        // not configured.
        if (api == null || apiItem == null || apiItem.endpoints["login"] == null) {
            return

        }

        val params = HashMap<String, String>().apply {
            put("CodiceFiscale", username)
            put("Password", password)
        }

        val action = "login"

        APIClient.addObserver(action, apiListener)

        APIClient.loadSOAPURL(apiItem.baseURL,
            action,
            apiItem.endpoints["login"] as String,
            EcomaponlineSOAPRequestInterface::class.java,
            Login_2021Response::class.java,
            params,
            apiItem.namespace
        )
    }

    /**
     * Asks the ecomaponline recuperaPassword endpoint about the account with this CodiceFiscale
     * and posts the outcome to recuperaPasswordResult.
     */
    fun recuperaPassword(codicefiscale:String){
        val apiListener = object : HttpRequestObserver{
            override fun onRequestFailed(action: String, params: MutableMap<String, out Any>?, error: HttpRequestError?) {
                if (error != null){
                    _recuperaPasswordResult.postValue(RecuperoLoginResult(null,error.message))
                }
            }

            override fun onRequestSucceeded(action: String, params: MutableMap<String, out Any>?, response: Any?) {
                if (response != null) {

                    if (response is Login_RecuperoResponse){

                        // A null recuperoPassword, like a response of another type, posts nothing.
                        response.recuperoPassword?.let {
                            _recuperaPasswordResult.postValue(RecuperoLoginResult(it, null))
                        }

                    }

                }
            }

        }

        val model = ConfigurationManager.model
        val api = model.api
        val apiItem = api?.get("ecomaponline")

        if (api == null || apiItem == null || apiItem.endpoints["recuperaPassword"] == null) {
            return

        }

        val params = HashMap<String, String>().apply {
            put("CodiceFiscale", codicefiscale)
        }

        val action = "recuperaPassword"

        APIClient.addObserver(action, apiListener)

        APIClient.loadSOAPURL(apiItem.baseURL,
            action,
            apiItem.endpoints["recuperaPassword"] as String,
            EcomaponlineSOAPRequestInterface::class.java,
            Login_RecuperoResponse::class.java,
            params,
            apiItem.namespace
        )
    }

}
