/*
 * Builds a logged-in MainActivity for Robolectric tests and gives them ways to read and drive its
 * screens. open clears APIClient and SessionData and starts LaunchActivity so that
 * ConfigurationManager has its model. It then points every configured service at the backend
 * OwnStandIn launches, logs in, and uses ask to store the chosen rivendita and its holder's data.
 * Only after that is MainActivity built with the Hubs factory and switched to the zennenor tab.
 * The extension functions all work on what shown() returns: list() lays out its RecyclerView so
 * that row(), rowTexts() and clickRow() find bound rows, and screenshot() lays the whole window
 * out again before drawing it.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import it.norrezo.android.appengine.library.apiclient.APIClient
import it.norrezo.android.appengine.library.apiclient.HttpRequestError
import it.norrezo.android.appengine.library.apiclient.HttpRequestObserver
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.configuration.ConfigurationManager
import it.norrezo.android.appengine.library.configuration.md5
import it.zennenor.myecomap.android.Backend
import it.zennenor.myecomap.android.LaunchActivity
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.configuration.EcomaponlineSOAPRequestInterface
import it.zennenor.myecomap.android.login.data.LoginViewModel
import it.zennenor.myecomap.android.model.DatiTitolare_idRivenditaCodiceFiscaleResponse
import it.zennenor.myecomap.android.model.ElencoRivendite_CodiceFiscaleResponse
import org.robolectric.Robolectric
import java.io.File

/**
 * A member on the zennenor tab: the launcher reads the configuration and sections, LoginViewModel
 * logs the member in, the rivendita and the holder's data are loaded as the home tab does
 * (SD_CurrentRivendita, SD_DatiTitolare), then MainActivity opens the zennenor tab.
 */
object ZennenorTab {

    /** The home hub is not in this build: its tab gets an empty fragment. */
    private object Hubs : FragmentFactory() {
        /**
         * FragmentFactory throws Fragment.InstantiationException when a class cannot be found or
         * built, so only such tabs get a bare Fragment; every other fragment is created as usual.
         */
        override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
            try { super.instantiate(classLoader, className) } catch (e: Fragment.InstantiationException) { Fragment() }
    }

    /**
     * With login false the whole login block is skipped, so the session left by an earlier call is
     * reused and only a new MainActivity is built. The rivendita id must be in the member's list,
     * or first throws NoSuchElementException.
     */
    fun open(cf: String = "RSRLWX43Y41X667P", password: String = "password1", rivendita: Int = 101, login: Boolean = true): MainActivity {
        if (login) {
            // Cleared first so that observers and session keys from an earlier test or call cannot
            // answer or fill this one.
            APIClient.removeAll()
            SessionData.removeAll()
            Robolectric.buildActivity(LaunchActivity::class.java).setup()
            // Must follow LaunchActivity's setup, because route rewrites the api entries of
            // ConfigurationManager.model, which it dereferences with !!; the first call also
            // launches the backend through the lazy url.
            OwnStandIn.route()
            // The password goes to the login as its md5, never as plain text.
            LoginViewModel().login(cf, md5(password))
            // The login answers asynchronously, so nothing below may run before the logged-in user
            // is in the session.
            Backend.waitFor { SessionData.get("SD_UtenteLoggato") != null }
            val rivendite = ask("elencoRivendite", ElencoRivendite_CodiceFiscaleResponse::class.java, mapOf("CodiceFiscale" to cf))
            // The !! fails if the answer has no list at all, and first fails if no entry has this
            // idRivendita.
            SessionData.set("SD_CurrentRivendita", rivendite.elencoRivendite!!.first { it.idRivendita == rivendita })
            val titolare = ask("datiTitolare", DatiTitolare_idRivenditaCodiceFiscaleResponse::class.java, mapOf("idRivendita" to rivendita, "CodiceFiscale" to cf))
            SessionData.set("SD_DatiTitolare", titolare.datiTitolare!!)
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // Set before setup(), because setup creates the activity's fragments, and a fragment
        // created with the default factory would not use the fallback.
        controller.get().supportFragmentManager.fragmentFactory = Hubs
        val main = controller.setup().get()
        // The tab id is looked up by its resource name; selecting the item is what makes the
        // bottom navigation switch tabs.
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = main.resources.getIdentifier("zennenor", "id", main.packageName)
        // Waits for the view too, because list() and the other helpers call requireView on the
        // shown fragment.
        Backend.waitFor { main.shown() is ZennenorFragment && main.shown()!!.view != null }
        return main
    }

    /** One call to the stand-in, with the configured endpoint, answered with the parser's object. */
    private fun <T> ask(action: String, parser: Class<T>, params: Map<String, Any>): T {
        // Both !! fail if the configuration has no "ecomaponline" api; the endpoint for the action
        // must also be configured.
        val api = ConfigurationManager.model.api!!["ecomaponline"]!!
        // Holds the parsed response on success and the HttpRequestError on failure, so the wait
        // below ends either way. After a failure the error is returned in place of T, and the
        // caller's first use of it as T throws ClassCastException.
        var answer: Any? = null
        val observer = object : HttpRequestObserver {
            override fun onRequestFailed(action: String, parameters: Map<String, Any>?, error: HttpRequestError?) { answer = error }
            override fun onRequestSucceeded(action: String, parameters: Map<String, Any>?, response: Any?) { answer = response }
        }
        // Registered before the request so that a quick answer is not missed, and removed after it
        // so that later calls to this action no longer write to this local.
        APIClient.addObserver(action, observer)
        APIClient.loadSOAPURL(api.baseURL, action, api.endpoints[action]!!, EcomaponlineSOAPRequestInterface::class.java, parser, params, api.namespace)
        Backend.waitFor { answer != null }
        APIClient.removeObserver(observer)
        @Suppress("UNCHECKED_CAST") return answer as T
    }
}

/**
 * This tab's tests talk to a stand-in of their own (stubs/backend, on a free port), so that what
 * they write (a notification marked read) reaches no other developer's run, and so that the rows
 * they read are those of this tree's data.xml.
 */
object OwnStandIn {
    private val url: String by lazy {
        // Binding port 0 makes the OS pick a free port, which is read and released at once so the
        // backend can bind it. Being lazy, this runs only on the first route() call, so one
        // backend serves the whole run.
        val port = java.net.ServerSocket(0).use { it.localPort }
        Backend.launch(port, File("target/backend-zennenor.log"))
        "http://localhost:$port/"
    }

    /** Points the app's configured services at it. */
    fun route() = ConfigurationManager.model.api!!.values.forEach { it.baseURL = it.baseURL.replace(Backend.URL, url) }
}

/** The fragment the selected tab shows. */
fun MainActivity.shown(): Fragment? =
    supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

inline fun <reified F : Fragment> MainActivity.waitForShown(): F {
    Backend.waitFor { shown() is F && shown()!!.view != null }
    return shown() as F
}

/** The list of the shown screen, laid out so its rows exist. */
fun MainActivity.list(): RecyclerView = shown()!!.requireView().findViewById<RecyclerView>(R.id.list).apply {
    // The list is measured by hand, 1080 px wide and at most 6000 px high, so that its adapter
    // creates and binds a holder for every row that fits. Rows beyond that height have no holder,
    // and row() then fails.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
    layout(0, 0, 1080, measuredHeight)
}

/**
 * The !! throws for any position without a bound holder, including -1 from an indexOfFirst that
 * found nothing.
 */
fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

/**
 * Reads every adapter position, so it only works while all rows are bound by list()'s layout.
 */
fun RecyclerView.rowTexts(): List<List<String>> = (0 until adapter!!.itemCount).map { row(it).texts() }

fun RecyclerView.clickRow(position: Int) {
    row(position).performClick()
    // A condition that already holds, used so the click's follow-up work gets one Backend.waitFor
    // round before the caller reads the screen.
    Backend.waitFor { true }
}

/** The shown texts under a view, in order. */
fun View.texts(): List<String> = when (this) {
    is TextView -> if (isShown && text.isNotEmpty()) listOf(text.toString().replace('\u00a0', ' ')) else emptyList()
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

fun MainActivity.screenshot(name: String): File {
    val root = window.decorView
    // The lists were laid out by hand to reach their rows: lay the whole window out again.
    fun View.forceAll() { forceLayout(); (this as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { g.getChildAt(it).forceAll() } } }
    // forceLayout marks every view, so the next layout pass redoes each of them even if its size
    // did not change, including the lists list() laid out at its own size.
    root.forceAll()
    // The window is measured at exactly its current size, so the picture matches the screen set by
    // the test's qualifiers.
    root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, root.width, root.height)
    // createBitmap rejects a zero width or height, so a window not yet laid out still gets a 1x1
    // bitmap.
    val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    // PNG is lossless, so the quality argument has no effect; an earlier file of the same name
    // under target is overwritten.
    return File("target/$name.png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
}
