/*
 * Drives a signed-in MainActivity from LoggedIn through its bottom tabs, badges, keyboard handling
 * and logout. It reads the screen through the section helpers and StartApp.screenTexts. Every
 * action is followed by a looper pass, so fragment transactions and posted callbacks finish before
 * the next assertion. The fixed screen qualifiers and native graphics give the views real sizes,
 * which the keyboard test relies on.
 */
package it.zennenor.myecomap.android

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import it.norrezo.android.appengine.library.apiclient.APIClient
import it.norrezo.android.appengine.library.apiclient.HttpRequestError
import it.norrezo.android.appengine.library.apiclient.HttpRequestObserver
import it.norrezo.android.appengine.library.common.SessionData
import it.zennenor.myecomap.android.sections.clickRow
import it.zennenor.myecomap.android.sections.shown
import it.zennenor.myecomap.android.sections.waitForShown
import it.zennenor.myecomap.android.model.Notifica
import it.zennenor.myecomap.android.sections.garanzie.GaranzieAssicurativeFragment
import it.zennenor.myecomap.android.sections.garanzie.GaranzieFragment
import it.zennenor.myecomap.android.sections.home.HomeFragment
import it.zennenor.myecomap.android.sections.home.ProfiloPersonaleFragment
import it.zennenor.myecomap.android.sections.pagamenti.BollettiniFragment
import it.zennenor.myecomap.android.sections.pagamenti.PagamentiFragment
import it.zennenor.myecomap.android.sections.ticket.TicketFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.util.ReflectionHelpers

/** J5: the shell after login (tabs, their back stacks, up, badges) and the hubs it opens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
class MainActivityTest {

    /**
     * Clicks, then flushes the main looper, so whatever the click opens is in place when the next
     * line looks.
     */
    private fun View.click() { performClick(); Backend.waitFor { true } }

    private fun MainActivity.nav() = findViewById<BottomNavigationView>(R.id.bottom_nav)

    /**
     * Setting selectedItemId fires the tab listener as a tap would; the flush lets the resulting
     * fragment transaction complete.
     */
    private fun MainActivity.select(tab: Int) {
        nav().selectedItemId = tab
        Backend.waitFor { true }
    }

    private fun MainActivity.texts() = StartApp.screenTexts(window.decorView)

    @Test
    fun tabsComeFromTheConfigurationAndKeepTheirOwnBackStacks() {
        val main = LoggedIn.mainActivity().get()
        val menu = main.nav().menu
        // Titles and ids must both match in this order, so the menu is built in the configured
        // order.
        assertEquals(listOf("Home", "Garanzie", "Pagamenti", "Ticket", "Zennenor"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        assertEquals(listOf(R.id.home, R.id.garanzie, R.id.pagamenti, R.id.ticket, R.id.zennenor), (0 until menu.size()).map { menu.getItem(it).itemId })
        assertTrue(main.shown() is HomeFragment)
        // The options menu is reachable only through the activity's private field "menu", which is
        // read by reflection.
        val logo = ReflectionHelpers.getField<android.view.Menu>(main, "menu").findItem(R.id.logo_menu_item)
        assertFalse(logo.isVisible)   // the logo in the bar shows on every tab but home

        // Into the home tab's profile, over to Garanzie and back: the home tab is still on the profile.
        main.findViewById<View>(R.id.icon_datipersonali).click()
        assertTrue(main.shown() is ProfiloPersonaleFragment)
        // Switching tabs must not pop the home tab's stack, so returning to home shows the profile
        // again.
        main.select(R.id.garanzie)
        assertTrue(main.shown() is GaranzieFragment)
        assertTrue(logo.isVisible)
        main.select(R.id.home)
        assertTrue(main.shown() is ProfiloPersonaleFragment)

        // The up button goes back within the tab.
        main.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        // The up item is handled through onOptionsItemSelected and its pop completes on the
        // looper, hence the flush.
        Backend.waitFor { true }
        assertTrue(main.shown() is HomeFragment)

        // Back on another tab's root returns to the home tab.
        main.select(R.id.pagamenti)
        assertTrue(main.shown() is PagamentiFragment)
        // Back on the root of a tab other than home switches to home instead of finishing the
        // activity.
        main.onBackPressedDispatcher.onBackPressed()
        Backend.waitFor { true }
        assertEquals(R.id.home, main.nav().selectedItemId)
        assertTrue(main.shown() is HomeFragment)

        // Two other tabs, each left on a sub-screen, keep it while switching between them, and the
        // home tab is not built again meanwhile (no dashboard asked).
        main.select(R.id.pagamenti)
        // Row 1, the second row, opens a sub-screen in each tab: BollettiniFragment under
        // Pagamenti and GaranzieAssicurativeFragment under Garanzie.
        main.waitForShown<PagamentiFragment>().requireView().findViewById<RecyclerView>(R.id.list).clickRow(1)
        main.select(R.id.garanzie)
        main.waitForShown<GaranzieFragment>().requireView().findViewById<RecyclerView>(R.id.list).clickRow(1)
        assertTrue(main.shown() is GaranzieAssicurativeFragment)
        // Counts successes and failures alike, so any dashboard request that finishes, either way,
        // is caught.
        var dashboards = 0
        APIClient.addObserver("dashboard2020", object : HttpRequestObserver {
            override fun onRequestFailed(action: String, parameters: Map<String, Any>?, error: HttpRequestError?) { dashboards++ }
            override fun onRequestSucceeded(action: String, parameters: Map<String, Any>?, response: Any?) { dashboards++ }
        })
        // Two rounds of switching; each tab must come back on its sub-screen, not on its root.
        repeat(2) {
            main.select(R.id.pagamenti)
            assertTrue(main.shown() is BollettiniFragment)
            main.select(R.id.garanzie)
            assertTrue(main.shown() is GaranzieAssicurativeFragment)
        }
        // Waits until no dashboard request is running, so one started by the switching would
        // already be counted before the check.
        Backend.waitFor { !APIClient.isPerformingAction("dashboard2020") }
        assertEquals(0, dashboards)
    }

    @Test
    fun eachBadgeIsShownAndHiddenByItsSessionValue() {
        val controller = LoggedIn.mainActivity()
        val main = controller.get()
        val nav = main.nav()
        // A badge counts as shown only if it exists and is visible; a missing badge is not shown.
        fun shown(tab: Int) = nav.getBadge(tab)?.isVisible == true
        // After login, from the stand-in: a payment due, one unread ticket, one unread notification.
        Backend.waitFor { shown(R.id.ticket) && shown(R.id.zennenor) }
        assertTrue(shown(R.id.pagamenti))
        // The payment badge is a plain dot with no number, while the ticket tab and the last tab
        // show counts.
        assertFalse(nav.getBadge(R.id.pagamenti)!!.hasNumber())
        assertEquals(1, nav.getBadge(R.id.ticket)!!.number)
        assertEquals(1, nav.getBadge(R.id.zennenor)!!.number)

        SessionData.set("SD_PagamentoInScadenza", false)
        SessionData.set("SD_TicketNonLetti", 0)
        // A single notification with a real reading date is a read one, so the last tab's unread
        // count drops to zero and its badge hides.
        SessionData.set("SD_ElencoNotifiche", listOf(Notifica(dataLettura = "2024-03-05T09:00:00+01:00")))
        // There is no waitFor after the sets, because the badges follow SessionData synchronously.
        assertFalse(shown(R.id.pagamenti) || shown(R.id.ticket) || shown(R.id.zennenor))

        SessionData.set("SD_PagamentoInScadenza", true)
        SessionData.set("SD_TicketNonLetti", 3)
        // Unread: no reading date, the 1900 and 0000 placeholders, or an empty one.
        SessionData.set("SD_ElencoNotifiche", listOf(null, "1900-01-01T00:00:00+01:00", "0000-00-00T00:00:00+00:00",
            "0000-00-00T00:00:00.000+00:00", "", "2024-03-05T09:00:00+01:00").map { Notifica(dataLettura = it) })
        assertTrue(shown(R.id.pagamenti))
        assertEquals(3, nav.getBadge(R.id.ticket)!!.number)
        // Six notifications of which only the last has a real reading date give 5 unread.
        assertEquals(5, nav.getBadge(R.id.zennenor)!!.number)

        // A closed screen no longer follows the session.
        controller.pause().stop().destroy()
        SessionData.set("SD_TicketNonLetti", 7)
        // After destroy the activity no longer observes SessionData, so the ticket badge keeps 3
        // instead of 7.
        assertEquals(3, nav.getBadge(R.id.ticket)!!.number)
    }

    @Test
    fun eachHubShowsTheMembersData() {
        val main = LoggedIn.mainActivity().get()
        assertTrue(main.texts().containsAll(listOf("Rivendita", "12 di Roma Quota sociale: regolare", "Acconto: 2024: pagato Saldo: 2024: da pagare: €150.00")))

        main.select(R.id.garanzie)
        assertTrue(main.texts().containsAll(listOf("Garanzie", "Garanzie fideiussorie", "Garanzie assicurative")))

        main.select(R.id.pagamenti)
        assertTrue(main.texts().containsAll(listOf("Pagamenti", "Scadenze", "Bollettini", "Fatture", "Note di credito")))

        main.select(R.id.ticket)
        // The ticket hub shows its counts only after its view exists and its data has arrived, so
        // the wait covers both.
        Backend.waitFor { (main.shown() as TicketFragment).view != null && main.texts().contains("Ticket aperti") }
        // Each state's row with its count of the member's tickets.
        val texts = main.texts()
        // Takes the eight items starting at the first state label: four label and count pairs in a
        // fixed order.
        assertEquals(listOf("Ticket in attesa", "0", "Ticket aperti", "1", "Ticket risolti", "1", "Ticket non risolvibili", "0"),
            texts.subList(texts.indexOf("Ticket in attesa"), texts.indexOf("Ticket in attesa") + 8))

        main.select(R.id.zennenor)
        assertTrue(main.texts().containsAll(listOf("Notifiche", "Le comunicazioni per te", "Assistenza sanitaria")))
    }

    @Test
    fun theBarHidesWhileTheKeyboardShows() {
        val main = LoggedIn.mainActivity().get()
        val root = main.window.decorView
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        // The decor view's full height, taken while the bar is still shown.
        val height = root.height
        // The keyboard takes the lower half of the screen: the window's visible frame shrinks.
        display.setHeight(height / 2)
        // The bar's visibility is decided on a global layout pass, so one is fired by hand after
        // each display change; half the height hides the bar and the full height brings it back.
        root.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(View.GONE, main.nav().visibility)
        display.setHeight(height)
        root.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(View.VISIBLE, main.nav().visibility)
    }

    @Test
    fun logoutAsksThenForgetsTheMemberAndOpensLogin() {
        val main = LoggedIn.mainActivity().get()
        main.findViewById<View>(R.id.icon_logout).click()
        // The logout icon only opens a confirmation AlertDialog; nothing is forgotten until its
        // positive button is pressed.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(StartApp.screenTexts(dialog.window!!.decorView).contains("Vuoi uscire dall'app?"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Backend.waitFor { true }

        // Confirming starts LoginActivity and finishes MainActivity.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(main.isFinishing)
        assertNull(SessionData["SD_UtenteLoggato"])
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("login_data", Context.MODE_PRIVATE)
        // Both the session user and the stored credentials are gone, so the next launch goes to
        // login.
        assertFalse(prefs.contains("LoginCodiceFiscale") || prefs.contains("LoginPassword"))
    }
}
