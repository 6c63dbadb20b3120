/*
 * Puts a logged-in member into MainActivity on a chosen tab, preparing the session data that the
 * home tab would otherwise load. Backend is started fresh, LaunchActivity loads the configuration,
 * LoginViewModel logs in, and two SOAP calls through ask fill SD_CurrentRivendita and SD_Dashboard
 * before MainActivity is built. The top-level extensions then let tests find the fragment the tab
 * shows, wait for list rows, click them, read visible texts, get the latest alert and save
 * screenshots. Each of them waits on Backend, so asynchronous loading has finished before
 * assertions run.
 */
package it.zennenor.myecomap.android.sections

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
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
import it.zennenor.myecomap.android.model.Dashboard2020Response
import it.zennenor.myecomap.android.model.ElencoRivendite_CodiceFiscaleResponse
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * A member in the app: the launcher reads the configuration and sections, LoginViewModel logs the
 * member in, the rivendita and the dashboard are loaded as the home tab does (SD_CurrentRivendita,
 * SD_Dashboard), then MainActivity opens a tab.
 */
object Member {

    fun open(tab: String, cf: String = "RSRLWX43Y41X667P", password: String = "password1", rivendita: Int = 101): MainActivity {
        Backend.startFresh()
        // The launcher's own next screen (LoginActivity) is not followed.
        Robolectric.buildActivity(LaunchActivity::class.java).setup().get().let { shadowOf(it).nextStartedActivity }
        // The password is hashed with md5 before login, and the wait ends once SessionData holds
        // the logged-in user.
        LoginViewModel().login(cf, md5(password))
        Backend.waitFor { SessionData.get("SD_UtenteLoggato") != null }
        // first() throws NoSuchElementException when the member has no rivendita with the given
        // id, 101 by default.
        val rivendite = ask("elencoRivendite", ElencoRivendite_CodiceFiscaleResponse::class.java, mapOf("CodiceFiscale" to cf)).elencoRivendite!!
        SessionData.set("SD_CurrentRivendita", rivendite.first { it.idRivendita == rivendita })
        val dashboard = ask("dashboard2020", Dashboard2020Response::class.java, mapOf("idRivendita" to rivendita, "CodiceFiscale" to cf))
        SessionData.set("SD_Dashboard", dashboard.rows!!)
        // Until the home tab is in the build, its graph can't start: the other tabs are shown.
        if (runCatching { Class.forName("it.zennenor.myecomap.android.sections.home.HomeFragment") }.isFailure)
            // This changes the shared configuration model, so the filtered tab list holds for the
            // rest of the process.
            ConfigurationManager.model.tabBarItems = ConfigurationManager.model.tabBarItems!!.filter { it.id != "home" }.toTypedArray()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The tab name is resolved as an id resource, and an unknown name gives 0.
        val id = main.resources.getIdentifier(tab, "id", main.packageName)
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = id
        // Selecting the item makes MainActivity show that tab's graph, and the wait ends once its
        // fragment has a view.
        Backend.waitFor { main.shown()?.view != null }
        return main
    }

    /** One call to the stand-in, with the configured endpoint, answered with the parser's object. */
    private fun <T> ask(action: String, parser: Class<T>, params: Map<String, Any>): T {
        // Both the endpoint settings and the action's path come from the configuration, and !!
        // fails if the ecomaponline api or the action is not configured.
        val api = ConfigurationManager.model.api!!["ecomaponline"]!!
        // The answer stays null until one callback sets it, with the parsed response on success or
        // the HttpRequestError on failure.
        var answer: Any? = null
        APIClient.addObserver(action, object : HttpRequestObserver {
            override fun onRequestFailed(action: String, parameters: Map<String, Any>?, error: HttpRequestError?) { answer = error }
            override fun onRequestSucceeded(action: String, parameters: Map<String, Any>?, response: Any?) { answer = response }
        })
        APIClient.loadSOAPURL(api.baseURL, action, api.endpoints[action]!!, EcomaponlineSOAPRequestInterface::class.java, parser, params, api.namespace)
        Backend.waitFor { answer != null }
        // removeAll runs once the answer is in, before the next ask registers its own observer.
        APIClient.removeAll()
        // The cast is unchecked, so an HttpRequestError returned here fails only where the caller
        // uses it as T.
        @Suppress("UNCHECKED_CAST") return answer as T
    }
}

/** The fragment the selected tab shows. */
fun MainActivity.shown(): Fragment? =
    supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

/**
 * Waits until the tab shows a fragment of type F with its view created, then returns it cast.
 */
inline fun <reified F : Fragment> MainActivity.waitForShown(): F {
    Backend.waitFor { shown() is F && shown()!!.view != null }
    return shown() as F
}

/** The row at position, once the list has laid it out. */
fun RecyclerView.row(position: Int): View {
    // A row exists only once the RecyclerView has laid out that position, so the wait ends when
    // its view holder appears.
    Backend.waitFor { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Clicks the list row at position. */
fun RecyclerView.clickRow(position: Int): View = row(position).also {
    // The click runs on the laid-out row, and the wait lets any request it started be answered.
    it.performClick()
    Backend.waitFor { true }
}

/** The visible texts under a view, in order. */
fun View.texts(): List<String> = when (this) {
    is TextView -> if (isShown && text.isNotEmpty()) listOf(text.toString()) else emptyList()
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/**
 * Returns null when no dialog has been shown or the latest one is not an AlertDialog.
 */
fun latestAlert(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

fun android.app.Activity.screenshot(name: String) {
    val root = window.decorView
    // coerceAtLeast(1) gives a window that has not been laid out a 1x1 bitmap instead of making
    // createBitmap throw on a zero size.
    val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
