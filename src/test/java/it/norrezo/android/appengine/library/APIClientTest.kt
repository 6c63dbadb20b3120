/*
 * Exercises APIClient against the local backend that Backend starts. It covers a SOAP login parsed
 * into its response class, dropping a second call to an action that is already running, the
 * failure and cancel paths, a JSON POST and a file download. Requests run off the test thread and
 * reach observers through the main looper. Each test therefore registers a Recorder for its action
 * and pumps the looper with Backend.waitFor until the expected callback lands. setUp clears the
 * observers and running actions left over from earlier tests.
 */
package it.norrezo.android.appengine.library

import it.norrezo.android.appengine.library.apiclient.APIClient
import it.norrezo.android.appengine.library.apiclient.HTTPMethod
import it.norrezo.android.appengine.library.apiclient.HttpRequestError
import it.norrezo.android.appengine.library.apiclient.HttpRequestObserver
import it.norrezo.android.appengine.library.configuration.md5
import it.zennenor.myecomap.android.Backend
import it.zennenor.myecomap.android.configuration.EcomaponlineSOAPRequestInterface
import it.zennenor.myecomap.android.model.Login_2021Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class APIClientTest {

    /**
     * Keeps every response and every error in arrival order; tests read the lists after waitFor,
     * on the same thread that ran the callbacks.
     */
    class Recorder : HttpRequestObserver {
        val results = mutableListOf<Any?>()
        val errors = mutableListOf<HttpRequestError?>()
        override fun onRequestFailed(action: String, parameters: Map<String, Any>?, error: HttpRequestError?) {
            errors += error
        }
        override fun onRequestSucceeded(action: String, parameters: Map<String, Any>?, response: Any?) {
            results += response
        }
    }

    /**
     * JUnit creates a new instance for each test method, so every test starts with an empty
     * Recorder.
     */
    private val recorder = Recorder()

    @Before
    fun setUp() {
        Backend.startFresh()
    }

    /**
     * Sends the SOAP method Login_2021 under the action name "login"; the password travels as its
     * md5 hash, the same form LoggedIn stores.
     */
    private fun login(baseURL: String, password: String) = APIClient.loadSOAPURL(
        baseURL, "login", "Login_2021", EcomaponlineSOAPRequestInterface::class.java, Login_2021Response::class.java,
        mapOf("CodiceFiscale" to "RSRLWX43Y41X667P", "Password" to md5(password))
    )

    @Test
    fun soapCallIsParsedIntoItsResponseClass() {
        APIClient.addObserver("login", recorder)
        login(Backend.URL, "password1")
        Backend.waitFor { recorder.results.isNotEmpty() }
        val utente = (recorder.results.single() as Login_2021Response).utente
        assertTrue(utente?.tipoSocio!!.toInt() > 0)

        // A wrong password is not an HTTP failure: it arrives through onRequestSucceeded as a
        // response whose tipoSocio is "KO-0".
        login(Backend.URL, "wrong")
        Backend.waitFor { recorder.results.size == 2 }
        assertEquals("KO-0", (recorder.results[1] as Login_2021Response).utente?.tipoSocio)
    }

    @Test
    fun aSecondCallOfARunningActionIsDropped() {
        APIClient.addObserver("login", recorder)
        login(Backend.URL, "password1")
        // The action is marked as running as soon as the call returns, before any answer arrives,
        // so the identical second call is refused at once.
        assertTrue(APIClient.isPerformingAction("login"))
        login(Backend.URL, "password1")
        Backend.waitFor { recorder.results.isNotEmpty() }
        // Half a second plus one more looper pass gives a second response time to arrive, had the
        // duplicate gone out, before the count is checked.
        Thread.sleep(500)
        Backend.waitFor { true }
        assertEquals(1, recorder.results.size)
        assertFalse(APIClient.isPerformingAction("login"))
    }

    @Test
    fun aFailedRequestReachesTheObserversAndEndsTheAction() {
        APIClient.addObserver("login", recorder)
        // Nothing listens on port 1 of localhost, so the connection is refused; that error must
        // reach onRequestFailed and also clear the running flag.
        login("http://localhost:1/", "password1")
        Backend.waitFor { recorder.errors.isNotEmpty() }
        assertTrue(recorder.results.isEmpty())
        assertFalse(APIClient.isPerformingAction("login"))
    }

    @Test
    fun cancelAllConnectionsEndsActionsWithoutNotifying() {
        APIClient.addObserver("login", recorder)
        // A server that holds the request unanswered (the stand-in may answer before the cancel),
        // then hangs up: a call still on would report that as a failure.
        ServerSocket(0).use { server ->
            server.soTimeout = 10_000
            login("http://localhost:${server.localPort}/", "password1")
            server.accept().use {
                // The server holds the accepted connection unanswered here, so the request is
                // still in flight; the running flag must drop at once, not when the connection
                // ends.
                APIClient.cancelAllConnections()
                assertFalse(APIClient.isPerformingAction("login"))
            }
            // Leaving the use block closes the socket. The pause and the looper pass let any late
            // callback show up before the test checks that none came.
            Thread.sleep(500)
            Backend.waitFor { true }
            assertTrue(recorder.results.isEmpty() && recorder.errors.isEmpty())
        }
    }

    @Test
    fun jsonPostThroughLoadURL() {
        APIClient.addObserver("registraDevice", recorder)
        // The JSON text is passed as the only key of the parameter map, with an empty value; the
        // POST must still succeed and hand back its reply as a non-empty String.
        APIClient.loadURL("${Backend.URL}json/registraDevice", "registraDevice", mapOf("{\"token\":\"abc\"}" to ""), method = HTTPMethod.POST)
        Backend.waitFor { recorder.results.isNotEmpty() || recorder.errors.isNotEmpty() }
        assertTrue(recorder.errors.isEmpty())
        assertTrue((recorder.results.single() as String).isNotEmpty())
    }

    @Test
    fun fileDownloadGivesTheBytes() {
        APIClient.addObserver("downloadFascicolo", recorder)
        APIClient.downloadFile("${Backend.URL}files/fascicolo.pdf", "downloadFascicolo")
        Backend.waitFor { recorder.results.isNotEmpty() || recorder.errors.isNotEmpty() }
        // A download delivers the raw body as a ByteArray, and its first four bytes must be the
        // PDF file signature.
        assertEquals("%PDF", String((recorder.results.single() as ByteArray).copyOf(4)))
    }
}
