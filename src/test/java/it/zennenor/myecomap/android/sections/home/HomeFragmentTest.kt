/*
 * Exercises the home tab under Robolectric: the dashboard's cards and swipe-up expansion,
 * switching rivendita, the observer that resets the due-date flag, the privacy redirect, a
 * rejected remembered login, device registration and the news background. Each test starts from
 * LoggedIn.mainActivity, which brings up MainActivity already logged in, and Backend.waitFor lets
 * pending work settle. Text checks read every text in the window through StartApp.screenTexts, so
 * they assert on what is on screen whichever view holds it.
 */
package it.zennenor.myecomap.android.sections.home

import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import it.norrezo.android.appengine.library.apiclient.APIClient
import it.norrezo.android.appengine.library.apiclient.HttpRequestError
import it.norrezo.android.appengine.library.apiclient.HttpRequestObserver
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import it.zennenor.myecomap.android.Backend
import it.zennenor.myecomap.android.ImpostazioniPrivacyActivity
import it.zennenor.myecomap.android.LoggedIn
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.StartApp
import it.zennenor.myecomap.android.sections.clickRow
import it.zennenor.myecomap.android.sections.shown
import it.zennenor.myecomap.android.sections.waitForShown
import it.zennenor.myecomap.android.sections.pagamenti.PagamentiFragment
import it.zennenor.myecomap.android.sections.pagamenti.ScadenzeFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** J1–J4, J16: the home dashboard, its news, the background re-login, the privacy gate and device registration. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
class HomeFragmentTest {

    /**
     * Every click here is followed by Backend.waitFor with an already-true condition, as the tests
     * also do after actions whose effect is posted rather than immediate.
     */
    private fun View.click() { performClick(); Backend.waitFor { true } }

    private fun MainActivity.texts() = StartApp.screenTexts(window.decorView)

    /** A quick upward flick on the dashboard, then the 250 ms snap. */
    private fun MainActivity.flickDashboardUp() {
        // Down at y 1200, a move to 1000, and up there, all stamped at the same instant. The 200
        // px travel in zero time reads as a fast upward fling. Idling the main looper for 500 ms
        // covers the 250 ms snap twice over.
        val dashboard = findViewById<View>(R.id.dashboard)
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 1200f, MotionEvent.ACTION_MOVE to 1000f, MotionEvent.ACTION_UP to 1000f))
            dashboard.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 200f, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun theDashboardShowsTheMembersCardsAndExpandsToShowThemAll() {
        val main = LoggedIn.mainActivity().get()
        assertTrue(main.texts().containsAll(listOf("Assemblea dei soci", "Convocazione 2024", "Scorri in alto per i tuoi servizi",
            "Hai pagamenti in scadenza: tocca per vederli", "Rivendita", "12 di Roma Quota sociale: regolare",
            "Contributo", "Acconto: 2024: pagato Saldo: 2024: da pagare: €150.00")))
        StartApp.screenshot(main, "home-dashboard")

        main.flickDashboardUp()
        // Once expanded, the swipe-up hint is gone.
        assertEquals(View.GONE, main.findViewById<View>(R.id.swipe_up_info).visibility)
        // Position 4 brings the guarantee cards into view, so their texts can be read.
        main.findViewById<RecyclerView>(R.id.dashboard_recyclerview).scrollToPosition(4)
        Backend.waitFor { true }
        assertTrue(main.texts().containsAll(listOf("Garanzie fideiussorie", "Sottoscritte per un totale di €5,000.00",
            "Garanzie assicurative", "5 garanzie attive su 6")))
        StartApp.screenshot(main, "home-dashboard-expanded")
    }

    @Test
    fun anotherRivenditaChosenInItsScreenReloadsTheDashboardAndClearsTheDueDateBadge() {
        val main = LoggedIn.mainActivity().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_nav)
        // The first rivendita has a payment falling due, so the badge starts visible.
        assertTrue(nav.getBadge(R.id.pagamenti)!!.isVisible)
        // The payments tab left on its deadlines (of the old rivendita).
        nav.selectedItemId = R.id.pagamenti
        main.waitForShown<PagamentiFragment>()
        // Row 0 of the payments tab opens the deadlines, which leaves that tab deeper than its
        // first screen.
        main.clickRow(0)
        main.waitForShown<ScadenzeFragment>()
        nav.selectedItemId = R.id.home
        main.waitForShown<HomeFragment>()

        // Rivendita, "Cambia rivendita", the second one (47 di Fiumicino), back home.
        main.findViewById<View>(R.id.icon_datirivendita).click()
        // In the rivendita menu row 2 is the change entry, and row 1 of the choice list is the
        // second rivendita. The two backs then return home.
        main.clickRow(2)
        main.clickRow(1)
        main.onBackPressedDispatcher.onBackPressed()
        main.onBackPressedDispatcher.onBackPressed()
        // The dashboard reloads for the new rivendita. Its line replaces the old one, and both the
        // due-date prompt and the badge disappear.
        Backend.waitFor { main.shown() is HomeFragment && main.texts().contains("47 di Fiumicino Quota sociale: da regolarizzare") }
        assertFalse(main.texts().contains("Hai pagamenti in scadenza: tocca per vederli"))
        assertFalse(nav.getBadge(R.id.pagamenti)!!.isVisible)
        // Tabs visited before the change open again on their first screen.
        nav.selectedItemId = R.id.pagamenti
        // The payments tab, left on its deadlines before the change, opens on PagamentiFragment
        // again.
        Backend.waitFor { main.shown() is PagamentiFragment }
    }

    @Test
    fun aRivenditaSetAfterHomeWasShownAgainIsHandledOnce() {
        val main = LoggedIn.mainActivity().get()
        // Going to personal data and back keeps the same home fragment but rebuilds its view, so
        // the check below runs after a second view creation.
        val home = main.shown()!!
        val first = home.requireView()
        main.findViewById<View>(R.id.icon_datipersonali).click()
        main.onBackPressedDispatcher.onBackPressed()
        Backend.waitFor { main.shown() === home && home.view != null && home.view !== first }
        // The due-date flag is reset once per change of rivendita, by the home tab's observer.
        var resets = 0
        // Counts notifications on the due-date key.
        SessionData.addObserver("SD_PagamentoInScadenza", object : SessionDataKeyObserver {
            override fun onSessionDataUpdated(key: String) { resets++ }
            override fun onUpdateFailed(key: String, error: Any) {}
        })
        // Setting the current rivendita again must reset the flag exactly once, even after home's
        // view was created twice. The final wait lets the dashboard request this triggers finish
        // before the test ends.
        SessionData.set("SD_CurrentRivendita", SessionData["SD_CurrentRivendita"]!!)
        assertEquals(1, resets)
        Backend.waitFor { !APIClient.isPerformingAction("dashboard2020") }
    }

    /**
     * Clicks a row of the list on the screen currently shown in the visible tab.
     */
    private fun MainActivity.clickRow(position: Int) = shown()!!.requireView().findViewById<RecyclerView>(R.id.list).clickRow(position)

    @Test
    fun onlyAMemberWithAConsentToGiveIsSentToThePrivacyScreen() {
        val mario = LoggedIn.mainActivity().get()
        // The default login has nothing to consent to, so no activity is started. The other login
        // is sent to the privacy settings.
        assertNull(shadowOf(mario).nextStartedActivity)

        val giuseppe = LoggedIn.mainActivity("BNUXUF87E94I619F", "password3").get()
        assertEquals(ImpostazioniPrivacyActivity::class.java.name, shadowOf(giuseppe).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRememberedPasswordThatNoLongerWorksIsTold() {
        // ready waits until an alert with a non-blank message is showing. Then the credentials
        // error is the text and no user stays in SessionData.
        val main = LoggedIn.mainActivity(password = "changed", ready = { dialogText() != null }).get()
        assertEquals("Codice fiscale o password errati", dialogText())
        assertNull(SessionData["SD_UtenteLoggato"])
        main.finish()
    }

    /**
     * Returns the latest AlertDialog's message when the dialog is showing and the text is
     * non-blank, else null, so it doubles as the readiness check above.
     */
    private fun dialogText(): String? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
        ?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()?.takeIf { it.isNotBlank() }

    @Test
    fun theDeviceIsRegisteredWithItsTokenAndThenTheBadgeReset() {
        val heard = mutableMapOf<String, String>()
        // Records, for each action, the single key of its parameters. keys.single() fails if more
        // than one key is sent, and the key is the JSON the checks parse.
        val observer = object : HttpRequestObserver {
            override fun onRequestFailed(action: String, parameters: MutableMap<String, Any>?, error: HttpRequestError?) {}
            override fun onRequestSucceeded(action: String, parameters: MutableMap<String, Any>?, response: Any?) {
                heard[action] = parameters!!.keys.single()
            }
        }
        // beforeLaunch sets the device id and subscribes before the activity starts, so neither
        // request can be missed. ready holds until both have been heard.
        LoggedIn.mainActivity(beforeLaunch = {
            // A device always has one; Robolectric's has none until set.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "5f3a9c0d1e2b4a67")
            APIClient.addObserver("registraDevice", observer)
            APIClient.addObserver("aggiornaBadge", observer)
        }, ready = { heard.size == 2 })
        val registration = JSONObject(heard["registraDevice"]!!)
        assertEquals("RSSMRA80A01H501U", registration.getJSONObject("auth").getString("CodiceFiscale"))
        val client = registration.getJSONObject("client")
        // Registration sends tipo 1 with the device id and a non-blank token, while the badge
        // reset sends tipo 4.
        assertEquals("1", client.getString("tipo"))
        assertEquals("5f3a9c0d1e2b4a67", client.getString("idDevice"))
        assertTrue(client.getString("Token").isNotBlank())
        val badge = JSONObject(heard["aggiornaBadge"]!!)
        assertEquals("RSSMRA80A01H501U", badge.getJSONObject("auth").getString("CodiceFiscale"))
        assertEquals("4", badge.getJSONObject("client").getString("tipo"))
    }

    @Test
    fun anotherNewsPageBringsItsOwnBackground() {
        val main = LoggedIn.mainActivity().get()
        val background = main.findViewById<ImageView>(R.id.background_image)
        // The first news page's image arrives asynchronously. The second page must then bring a
        // different drawable along with its own text.
        Backend.waitFor { background.drawable != null }
        val first = background.drawable
        main.findViewById<ViewPager2>(R.id.news_viewpager).currentItem = 1
        Backend.waitFor { background.drawable !== first && main.texts().contains("Nuova convenzione") }
        assertNotSame(first, background.drawable)
    }
}
