/*
 * A singleton that sends HTTP GET and POST requests, SOAP envelopes and file downloads, building a
 * new OkHttpClient and Retrofit service for each call and enqueuing the call with a callback
 * handler. loadURL and loadSOAPURL record each request under an action name, and drop a second
 * request with the same name while the first is still listed. onRequestSucceed and onRequestFailed
 * remove the action, notify the observers registered for it through addObserver, and discard
 * clients that have no running calls. cancelAllConnections cancels every stored client and clears
 * both lists.
 */
package it.norrezo.android.appengine.library.apiclient

import android.annotation.SuppressLint
import android.net.Uri
import android.util.Log
import android.webkit.CookieManager

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

@SuppressLint("StaticFieldLeak")
object APIClient {
  private var TAG = "APIClient"
  /**
   * Action names of requests in flight; an entry leaves through onRequestSucceed, onRequestFailed
   * or cancelAllConnections, and until then a new loadURL or loadSOAPURL with that name is
   * ignored.
   */
  private var runningActions = ArrayList<String>()
  /**
   * True only while cancelAllConnections runs, and makes both result methods return without
   * notifying anyone.
   */
  private var isCancelingAllRequests: Boolean = false
  /**
   * Observers keyed by action name; one observer may be listed under several actions.
   */
  private var observers = HashMap<String, ArrayList<HttpRequestObserver>>()
  /**
   * Every client created by a request, kept so cancelAllConnections can reach its dispatcher.
   */
  private var clients = ArrayList<OkHttpClient>()

  // Results reach the observers on the main thread, as Retrofit does by itself on a device (the
  // view models set LiveData values directly).
  private val mainThread = java.util.concurrent.Executor { android.os.Handler(android.os.Looper.getMainLooper()).post(it) }

  /**
   * Has no converter, so the call returns the raw ResponseBody.
   */
  private fun initFileDownloadService(okClient: OkHttpClient, baseURL: String): DownloadFileRequestInterface {
    val retrofit = Retrofit.Builder()
        .baseUrl(baseURL)
        .client(okClient)
        .callbackExecutor(mainThread)
        .build()
    return retrofit.create(DownloadFileRequestInterface::class.java)
  }

  /**
   * The scalars converter returns the response body as a plain String.
   */
  private fun initGETService(okClient: OkHttpClient, baseURL: String): GETRequestInterface {
    val retrofit = Retrofit.Builder()
        .baseUrl(baseURL)
        .addConverterFactory(ScalarsConverterFactory.create())
        .client(okClient)
        .callbackExecutor(mainThread)
        .build()
    return retrofit.create(GETRequestInterface::class.java)
  }

  /**
   * Each call gets its own client, so its headers apply only to that request. Cookies are read
   * from and written to the WebView CookieManager, and BASIC logging records only the request and
   * response lines.
   */
  private fun initHttpClient(customHeaders: HashMap<String, String>?): OkHttpClient {
    val loggingInterceptor = HttpLoggingInterceptor()
    loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
    val customHeadersInterceptor = CustomHeadersInterceptor(customHeaders)
    val manager = CookieManager.getInstance()
    return OkHttpClient().newBuilder()
        .cookieJar(CustomCookieJar(manager))
        .addInterceptor(loggingInterceptor)
        .addInterceptor(customHeadersInterceptor)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()
  }

  private fun initPOSTService(okClient: OkHttpClient, baseURL: String): POSTRequestInterface {
    val retrofit = Retrofit.Builder()
        .baseUrl(baseURL)
        .addConverterFactory(ScalarsConverterFactory.create())
        .client(okClient)
        .callbackExecutor(mainThread)
        .build()
    return retrofit.create(POSTRequestInterface::class.java)
  }

  /**
   * Escapes the five predefined XML entities so a value cannot end its element early. For example
   * "a<b&c" becomes "a&lt;b&amp;c".
   */
  private fun escapeXmlText(value: String): String {
    val sb = StringBuilder(value.length)
    value.forEach { c ->
      when (c) {
        '&' -> sb.append("&amp;")
        '<' -> sb.append("&lt;")
        '>' -> sb.append("&gt;")
        '"' -> sb.append("&quot;")
        '\'' -> sb.append("&apos;")
        else -> sb.append(c)
      }
    }
    return sb.toString()
  }

  /**
   * requestInterface must be an interface that extends SOAPRequestInterface, or the cast throws.
   */
  private fun initXMLService(okClient: OkHttpClient, baseURL: String, requestInterface: Class<out Any>?): SOAPRequestInterface {
    val retrofit = Retrofit.Builder()
        .baseUrl(baseURL)
        .addConverterFactory(ScalarsConverterFactory.create())
        .client(okClient)
        .callbackExecutor(mainThread)
        .build()
    @Suppress("UNCHECKED_CAST")
    return retrofit.create(requestInterface) as SOAPRequestInterface
  }

  fun downloadFile(url: String, action: String, parameters: Map<String, Any>? = null, headers: HashMap<String, String>? = HashMap<String, String>()) {
    val okClient = initHttpClient(headers)

    if (okClient != null) {
      clients.add(okClient)
      val scheme = Uri.parse(url).scheme
      val domain = Uri.parse(url).host
      val apiService = initFileDownloadService(okClient, "$scheme://$domain")
      val call = apiService?.downloadFileWithDynamicUrlAsync(url)

      val callBackHandler = RetrofitFileDownloadCallbackHandler(action, parameters)

      call?.enqueue(callBackHandler)
    }
  }

  fun isPerformingAction(action: String): Boolean {
    return runningActions.contains(action)
  }

  fun loadSOAPURL(baseURL: String,
               action: String,
               soapMethod: String,
               requestInterface: Class<*>?,
               parser: Class<*>?,
               parameters: Map<String, Any>? = null,
               namespace: String = "http://tempuri.org",
               headers: HashMap<String, String>? = HashMap<String, String>()
  ) {

    if (runningActions.contains(action)) {
      Log.d(TAG, "Already performing action \"$action\"")
      return
    } else Log.d(TAG, "PERFORMING ACTION $action")
    runningActions.add(action)

    headers?.put("SOAPAction", "$namespace/$soapMethod")
    headers?.put("Content-Type", "text/xml; charset=utf-8")

    val okClient = initHttpClient(headers)

    if (okClient != null) {
      clients.add(okClient)

      var xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
          "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n" +
          "  xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" \n" +
          "  xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
          "  <soap:Body>\n" +
          "    <$soapMethod xmlns=\"$namespace/\""
      // Values are escaped but keys are written as given. {"id": 5} adds "<id>5</id>". An empty
      // map gives an open and close tag with nothing between, while null gives a self-closing tag.
      if (parameters != null) {
        xml += ">\n"
        parameters.forEach { (k, v) ->
          xml += "<$k>${escapeXmlText(v.toString())}</$k>\n"
        }
        xml += "    </$soapMethod>\n"
      } else xml += "/>\n"
      xml += """  </soap:Body>
</soap:Envelope>"""

      val request = xml.toRequestBody("text/xml".toMediaTypeOrNull())
      // xml is a string that contains data in XML

      val call = initXMLService(okClient, baseURL, requestInterface).postData(request)

      val callBackHandler = RetrofitSOAPCallbackHandler(action, parameters, parser)

      call?.enqueue(callBackHandler)
    }
  }

  fun loadURL(url: String,
              action: String,
              parameters: Map<String, String>? = null,
              connectionProtocol: ConnectionProtocol = ConnectionProtocol.HTTP,
              method: HTTPMethod = HTTPMethod.GET,
              headers: HashMap<String, String>? = null,
              allowCaching: Boolean = false,
              responseType: ResponseType = ResponseType.STRING,
              parser: Class<*>? = null
              ) {

    if (runningActions.contains(action)) {
      Log.d(TAG, "Already performing action \"$action\"")
      return
    }
    runningActions.add(action)

    val okClient = initHttpClient(headers)

    if (okClient != null) {
      clients.add(okClient)
      val scheme = Uri.parse(url).scheme
      val domain = Uri.parse(url).host

      // The base URL again uses only the scheme and host, and the full url is sent through @Url.
      if (method == HTTPMethod.POST) {
        // Parameters are sent as form-urlencoded fields.
        val call = initPOSTService(okClient, "$scheme://$domain").getStringScalar(url, parameters)
        val callBackHandler = RetrofitCallbackHandler(action, parameters, responseType, parser)
        call?.enqueue(callBackHandler)
      } else if (method == HTTPMethod.GET) {
        val call = initGETService(okClient, "$scheme://$domain").get(url)
        val callBackHandler = RetrofitCallbackHandler(action, parameters, responseType, parser)
        call?.enqueue(callBackHandler)
      }

    }
  }
  /**
   * Called with a failed request's action. The action is removed before observers run, so an
   * observer can start the same action again at once.
   */
  fun onRequestFailed(action: String, parameters: Map<String, Any>?, error: HttpRequestError?) {
    if (isCancelingAllRequests) return
    runningActions.remove(action)
    observers[action]?.forEach {
      it.onRequestFailed(action, parameters, error)
    }
    // Drops clients whose dispatcher has no running calls, which includes the one that just
    // finished.
    clients.removeAll { it.dispatcher.runningCallsCount() == 0 }
  }
  fun onRequestSucceed(action: String, parameters: Map<String, Any>?, response: Any?) {
    if (isCancelingAllRequests) return
    runningActions.remove(action)
    observers[action]?.forEach {
      it.onRequestSucceeded(action, parameters, response)
    }
    clients.removeAll { it.dispatcher.runningCallsCount() == 0 }
  }
  /**
   * An observer is added once per action; adding it a second time only logs.
   */
  fun addObserver(action: String, observer: HttpRequestObserver) {
    val list = observers[action] ?: ArrayList()
    if (!list.contains(observer)) {
      Log.d(TAG, "ADDING OBSERVER $observer TO ACTION $action")
      list.add(observer)
    } else Log.d(TAG, "ALREADY CONTAINS OBSERVER $observer FOR ACTION $action")
    observers[action] = list
  }
  /**
   * Removes the observer from every action; lists that end up empty stay in the map.
   */
  fun removeObserver(observer: HttpRequestObserver) {
    Log.d(TAG, "removing observer...")
    observers.forEach { ob -> ob.value.remove(observer) }
  }
  fun removeObserverForAction(action: String, observer: HttpRequestObserver) {
    Log.d(TAG, "removing observer for action $action...")
    observers[action]?.remove(observer)
  }
  /**
   * Cancels all requests, then forgets every observer.
   */
  fun removeAll() {
    cancelAllConnections()
    observers = HashMap()
  }
  fun cancelAllConnections() {
    // While the flag is set, onRequestSucceed and onRequestFailed return at once.
    isCancelingAllRequests = true
    clients.forEach { client: OkHttpClient ->
      client.dispatcher.cancelAll()
    }
    runningActions = ArrayList()
    clients = ArrayList()
    isCancelingAllRequests = false
  }

}
