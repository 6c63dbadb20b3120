/*
 * Exercises the ticket tab and push-message routing under Robolectric with native graphics.
 * openMain stores login data in the login_data preferences and runs LaunchActivity to get the
 * intent it would start, carrying any push extras. It then logs in through LoginViewModel and
 * builds MainActivity from that intent. Navigation goes through the bottom bar and the nested nav
 * host. await polls the shown child fragment until it has the wanted type, has a view and passes a
 * test. Some tests change SessionData keys or the logged-in user directly and put them back within
 * the same test.
 */
package it.zennenor.myecomap.android.sections.ticket

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.configuration.SectionManager
import it.norrezo.android.appengine.library.configuration.md5
import it.zennenor.myecomap.android.Backend
import it.zennenor.myecomap.android.LaunchActivity
import it.zennenor.myecomap.android.LoggedIn
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.MessagingService
import it.zennenor.myecomap.android.sections.zennenor.DettaglioNotificaFragment
import it.zennenor.myecomap.android.login.data.LoginViewModel
import it.norrezo.android.appengine.library.apiclient.APIClient
import it.zennenor.myecomap.android.model.Ticket
import it.zennenor.myecomap.android.model.Utente
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The ticket tab against the stand-in, as member VRDLGU75B02F205X (open ticket 82 listed before
 * ticket 81, which waits for an answer), and push messages opening a ticket or the notifications.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TicketTabTest {

    /**
     * The Robolectric application, used for preferences, strings and the notification manager.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.startFresh()
    }

    /**
     * With stored credentials the launcher opens MainActivity with the push's extras; the member is
     * logged in again with them, as HomeFragment does through LoginViewModel.
     */
    private fun openMain(launch: Intent = Intent(app, LaunchActivity::class.java)): MainActivity {
        // The password is stored as its md5 hash, the same form passed to login below. apply
        // updates the in-memory preferences at once, so the launcher sees the values when it runs.
        app.getSharedPreferences("login_data", Context.MODE_PRIVATE).edit()
            .putString("LoginCodiceFiscale", "VRSNPI70P61S160M").putString("LoginPassword", md5("password2")).apply()
        // setup takes the launcher through its lifecycle. The intent it then starts, carrying the
        // extras of the launch intent, is taken off the queue and reused for MainActivity.
        val next = shadowOf(Robolectric.buildActivity(LaunchActivity::class.java, launch).setup().get()).nextStartedActivity
        // Logging in before MainActivity is built means SD_UtenteLoggato is set before its
        // fragments first read the session; the wait below ensures it.
        LoginViewModel().login("VRSNPI70P61S160M", md5("password2"))
        Backend.waitFor { SessionData["SD_UtenteLoggato"] != null }
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    /**
     * The activity's primary navigation fragment hosts the tab's graph, and its own primary child
     * is the destination shown. The result is null while either is missing.
     */
    private fun MainActivity.shown() =
        supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

    /**
     * Reified so that the cast to F is checked at run time. found is reassigned on every poll, so
     * a fragment replaced meanwhile is not returned. ok runs only once the view exists, thanks to
     * the short-circuit &&.
     */
    private inline fun <reified F : Fragment> MainActivity.await(crossinline ok: (F) -> Boolean = { true }): F {
        var found: F? = null
        Backend.waitFor { found = shown() as? F; found?.view != null && ok(found!!) }
        return found!!
    }

    private fun RecyclerView.row(position: Int): View {
        // Rows are bound only after layout, so the holder may be missing at first. It is looked up
        // again after the wait rather than kept, since rebinding can move it.
        Backend.waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The hub with its four status rows counted; row 1 is "Ticket aperti". */
    private fun openHub(main: MainActivity): TicketFragment {
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.ticket
        // The hub is ready only when the open-ticket count is no longer "0", which shows the
        // counts have arrived. An account with no open ticket never meets this.
        return main.await<TicketFragment> { it.list.row(1).text(R.id.number) != "0" }
    }

    private fun openThread(main: MainActivity): DettaglioTicketFragment {
        // Row 1 of the hub, then the first ticket of that list. The thread counts as ready at
        // exactly three rows, so callers that need it after a reply set their own condition.
        openHub(main).list.row(1).performClick()
        main.await<ListaTicketFragment>().list.row(0).performClick()
        return main.await { it.list.adapter!!.itemCount == 3 }
    }

    private fun screenshot(main: MainActivity, name: String) {
        val root = main.window.decorView
        // The bitmap takes the decor view's laid-out size. Native graphics mode makes draw produce
        // real pixels, and the file lands under target/ relative to the working directory.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun aStatusRowListsItsTicketsAndATicketOpensItsThread() {
        val main = openMain()
        val hub = openHub(main)
        assertEquals("Ticket aperti", hub.list.row(1).text(R.id.title))
        assertEquals("1", hub.list.row(1).text(R.id.number))
        screenshot(main, "ticket-hub")
        hub.list.row(1).performClick()

        val lista = main.await<ListaTicketFragment>()
        assertEquals("Ticket aperti", lista.requireView().text(R.id.section_item_title))
        assertEquals("1", lista.requireView().text(R.id.number))
        assertEquals(1, lista.list.adapter!!.itemCount)
        assertEquals("Rimborso quota", lista.list.row(0).text(R.id.title))
        // The id text of the first row is the ticket number alone.
        assertEquals("82", lista.list.row(0).text(R.id.id))
        screenshot(main, "ticket-list")
        lista.list.row(0).performClick()

        // The thread's navigation argument carries the ticket that was tapped.
        assertEquals(82, main.await<DettaglioTicketFragment>().args.ticket.id)
    }

    @Test
    fun theThreadIsMarkedReadAndAReplyJoinsIt() {
        val main = openMain()
        val thread = openThread(main)
        val view = thread.requireView()
        assertTrue(view.text(R.id.section_item_title).contains("82"))
        assertEquals("Rimborso quota", view.text(R.id.subject))
        // Row 1 holds the other side's message text.
        assertEquals("Ci mandi la ricevuta del secondo pagamento, per favore.", thread.list.row(1).text(R.id.text))
        // The date text of a message begins with who wrote it.
        assertTrue(thread.list.row(1).text(R.id.date).startsWith("Zennenor ha scritto"))

        view.findViewById<EditText>(R.id.field).setText("Ecco la ricevuta")
        view.findViewById<View>(R.id.new_message_button).performClick()
        // Sending adds one row to the thread, from three to four.
        Backend.waitFor { thread.list.adapter!!.itemCount == 4 }
        assertEquals("Ecco la ricevuta", thread.list.row(2).text(R.id.text))
        assertTrue(thread.list.row(2).text(R.id.date).startsWith("Tu hai scritto"))
        // The input field is emptied once the reply is sent.
        assertEquals("", view.text(R.id.field))
        screenshot(main, "ticket-thread")

        // Read on opening: the list asked again after marking it reached the hub, whose unread
        // dot for the open tickets is gone.
        main.onBackPressedDispatcher.onBackPressed()
        // Each back press is awaited before the next, so the second pop starts from the list and
        // lands on the hub.
        main.await<ListaTicketFragment>()
        main.onBackPressedDispatcher.onBackPressed()
        val hub = main.await<TicketFragment>()
        // The dot is awaited rather than read at once, since the hub learns of the read state from
        // a new answer.
        Backend.waitFor { hub.list.row(1).findViewById<View>(R.id.dot).visibility == View.GONE }

        // The stand-in kept the reply: the thread opened again shows it.
        hub.list.row(1).performClick()
        main.await<ListaTicketFragment>().list.row(0).performClick()
        // The condition is at least four because replies from earlier tests may add rows. The
        // reply is read from itemCount - 2, the row just before the last.
        val again = main.await<DettaglioTicketFragment> { it.list.adapter!!.itemCount >= 4 }
        assertEquals("Ecco la ricevuta", again.list.row(again.list.adapter!!.itemCount - 2).text(R.id.text))
    }

    @Test
    fun readingAThreadUpdatesTheTabsBadge() {
        // With the home hub in place: its HomeViewModel counts the unread tickets of each list answer.
        val main = LoggedIn.mainActivity("VRSNPI70P61S160M", "password2").get()
        openHub(main).list.row(1).performClick()
        val lista = main.await<ListaTicketFragment> { it.list.adapter!!.itemCount == 1 }
        // A count left from before (ticket 82 may be read already in this run) shows until the thread is read.
        SessionData.set("SD_TicketNonLetti", 2)
        Backend.waitFor { true }
        val badge = main.findViewById<BottomNavigationView>(R.id.bottom_nav).getBadge(R.id.ticket)!!
        assertTrue(badge.isVisible && badge.number == 2)
        lista.list.row(0).performClick()
        main.await<DettaglioTicketFragment>()
        // The badge hides once reading the thread lowers the count.
        Backend.waitFor { !badge.isVisible }
    }

    @Test
    fun aBlankReplyIsNotSentAndUnsentTextAsksBeforeLeaving() {
        val main = openMain()
        val thread = openThread(main)
        val field = thread.requireView().findViewById<EditText>(R.id.field)
        // A reply of spaces alone counts as blank.
        field.setText("   ")
        thread.requireView().findViewById<View>(R.id.new_message_button).performClick()
        Backend.waitFor { true }
        assertEquals(3, thread.list.adapter!!.itemCount)
        // takeIf drops dialogs recorded earlier but no longer showing, so only a dialog still
        // visible would fail this.
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })

        field.setText("bozza")
        // With unsent text the back press does not leave; it shows a confirmation dialog instead.
        main.onBackPressedDispatcher.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(app.getString(R.string.ticket_dismiss_new_message), ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The thread stays in place until the dialog is answered.
        assertTrue(main.shown() is DettaglioTicketFragment)
        // Confirming discards the text and pops back to the ticket list.
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        main.await<ListaTicketFragment>()
    }

    @Test
    fun aNewTicketIsSentFromTheHubAndTheHubCountsIt() {
        val main = openMain()
        val hub = openHub(main)
        // Row 0 of the hub counts the tickets waiting for an answer; its value before sending is
        // kept for the comparison below.
        val waiting = hub.list.row(0).text(R.id.number).toInt()
        hub.requireView().findViewById<Button>(R.id.nuovoticket_button).performClick()

        // The form is ready when the category spinner holds its five entries; opened from the hub,
        // the first category is preselected.
        val form = main.await<NuovoTicketFragment> { it.requireView().findViewById<Spinner>(R.id.category).count == 5 }
        val view = form.requireView()
        val category = view.findViewById<Spinner>(R.id.category)
        assertEquals("Amministrazione", category.selectedItem)
        // Picks the second category.
        category.setSelection(1)
        view.findViewById<EditText>(R.id.subject).setText("Duplicato tessera")
        view.findViewById<EditText>(R.id.field).setText("Ho smarrito la tessera socio.")
        screenshot(main, "ticket-new")
        view.findViewById<Button>(R.id.send_button).performClick()

        // The hub returns and its waiting count rises from n to n + 1.
        val back = main.await<TicketFragment> { it.list.row(0).text(R.id.number) == (waiting + 1).toString() }
        back.list.row(0).performClick()
        val lista = main.await<ListaTicketFragment>()
        // The new ticket is searched by subject across all rows, since its position is not fixed.
        assertTrue((0 until lista.list.adapter!!.itemCount).any { lista.list.row(it).text(R.id.title) == "Duplicato tessera" })
    }

    @Test
    fun theCallersCategoryIsPreselectedAndAnEmptyMessageIsNotSent() {
        val main = openMain()
        val hub = openHub(main)
        val section = SectionManager.model.sections!!.first { it.id == "ticket" }
        // Navigates to the form directly with the ticket section and the value 17, as another
        // section would open it.
        hub.findNavController().navigate(TicketFragmentDirections.actionTicketFragmentToNuovoTicketFragment(section, 17))
        val form = main.await<NuovoTicketFragment> { it.requireView().findViewById<Spinner>(R.id.category).count == 5 }
        val view = form.requireView()
        // With 17 passed, this category is preselected instead of the first.
        assertEquals("Previdenza complementare", view.findViewById<Spinner>(R.id.category).selectedItem)

        view.findViewById<EditText>(R.id.subject).setText("Simulazione")
        // The message field is left empty, so sending shows the required-fields dialog and keeps
        // the form shown.
        view.findViewById<Button>(R.id.send_button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(app.getString(R.string.ticket_campi_obbligatori), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        Backend.waitFor { true }
        assertTrue(main.shown() is NuovoTicketFragment)
    }

    @Test
    fun aTapWhileTheRowsAreRedrawnIsDroppedAndAListRefreshDropsGoneRowsAndOpensAPassedTicket() {
        val main = openMain()
        val hub = openHub(main)
        // Rows redrawn and not laid out yet have no position: the tap opens nothing.
        hub.list.adapter!!.notifyDataSetChanged()
        // getChildAt takes the row view directly; row would wait for a holder and so let the
        // layout run first.
        hub.list.getChildAt(1).performClick()
        Backend.waitFor { true }
        assertTrue(main.shown() is TicketFragment)

        // A resolved ticket the hub still had, gone from the stand-in's list.
        val section = SectionManager.model.sections!!.first { it.id == "ticket" }
        // A ticket with id 83 built locally, which the backend's resolved list does not contain.
        val gone = Ticket(83, 3, 0, "Duplicato tessera", "2024-01-08T10:00:00+0100")
        // Opens the list with index 3, this one ticket as its initial rows, the section, its third
        // item and no ticket id to open.
        hub.findNavController().navigate(TicketFragmentDirections.actionTicketFragmentToListaTicketFragment(3, arrayOf(gone), section, section.items!![2], null))
        val risolti = main.await<ListaTicketFragment> { it.list.adapter!!.itemCount == 1 }
        risolti.list.adapter!!.notifyDataSetChanged()
        // Same dropped tap as on the hub, this time in the list.
        risolti.list.getChildAt(0).performClick()
        Backend.waitFor { true }
        assertTrue(main.shown() is ListaTicketFragment)
        // The refresh asks the backend again; its answer lacks ticket 83, so the row is dropped
        // and the count shows 0.
        risolti.onRefresh()
        Backend.waitFor { risolti.list.adapter!!.itemCount == 0 }
        assertEquals("0", risolti.requireView().text(R.id.number))
        // A member with no ticket at all: the answer has no rows, and the list empties too.
        (risolti.list.adapter as ListaTicketAdapter).setItems(listOf(gone))
        val verdi = SessionData["SD_UtenteLoggato"]!!
        // The user is swapped for one with no ticket and restored after the refresh, both times
        // with notify = false, so only the explicit onRefresh runs with the other user.
        SessionData.set("SD_UtenteLoggato", Utente("FRRLCU85D04H501Z", 1, false), notify = false)
        risolti.onRefresh()
        Backend.waitFor { risolti.list.adapter!!.itemCount == 0 }
        SessionData.set("SD_UtenteLoggato", verdi, notify = false)

        // Ticket 82 passed but not in the list given: the stand-in's list has it and opens it.
        main.onBackPressedDispatcher.onBackPressed()
        main.await<TicketFragment>().findNavController().navigate(
            TicketFragmentDirections.actionTicketFragmentToListaTicketFragment(1, arrayOf(), section, section.items!![1], "82"))
        main.await<ListaTicketFragment>().onRefresh()
        // Reaching the thread shows the passed id was opened without a tap.
        assertEquals(82, main.await<DettaglioTicketFragment>().args.ticket.id)
    }

    @Test
    fun aThreadShownAgainAfterATabSwitchKeepsItsMessages() {
        val main = openMain()
        openHub(main).list.row(1).performClick()
        main.await<ListaTicketFragment>().list.row(0).performClick()
        // Three messages, more if another test of this run replied.
        val thread = main.await<DettaglioTicketFragment> { it.list.adapter!!.itemCount >= 3 }
        // Marked read, then the list asked again: the list's answer is the last one kept.
        Backend.waitFor { thread.viewModel!!.rows.value?.action == "listaTicket" && !APIClient.isPerformingAction("listaTicket") }
        val shown = thread.list.adapter!!.itemCount
        val before = thread.requireView()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_nav)
        // Leaving for another tab and coming back rebuilds the thread's view.
        nav.selectedItemId = R.id.zennenor
        Backend.waitFor { true }
        nav.selectedItemId = R.id.ticket
        // The new view is recognised by identity against the one taken before the switch.
        val again = main.await<DettaglioTicketFragment> { it.view !== before }
        // The fragment instance itself is the same one, only its view is new.
        assertTrue(again === thread)
        Backend.waitFor { true }
        // The message count after the rebuild equals the one read before.
        assertEquals(shown, again.list.adapter!!.itemCount)
    }

    @Test
    fun theHubWithoutAUserStopsItsSpinnerAndLetsGoOfTheSessionWhenDestroyed() {
        val controller = LoggedIn.mainActivity("VRSNPI70P61S160M", "password2")
        val main = controller.get()
        // The user is removed before the tab opens, so the hub starts without one.
        SessionData.remove("SD_UtenteLoggato")
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.ticket
        val hub = main.await<TicketFragment>()
        Backend.waitFor { true }
        // Without a user the loading dialog is not left showing.
        assertFalse(hub.loading!!.isShowing)

        val observer = hub.sessionDataObserver!!
        // observers is a private field of SessionData, read by reflection; the per-key list is
        // looked up again after destroy.
        val observers = SessionData::class.java.getDeclaredField("observers").apply { isAccessible = true }.get(SessionData) as Map<*, *>
        assertTrue((observers["SD_UtenteLoggato"] as List<*>).contains(observer))
        // Taking the activity through pause, stop and destroy must remove the hub's observer for
        // the user key.
        controller.pause().stop().destroy()
        assertFalse((observers["SD_UtenteLoggato"] as List<*>).contains(observer))
    }

    /** The push's notification: posted from the message's data, its tap is the launcher's intent. */
    private fun push(data: Map<String, String>): Intent {
        // Robolectric creates the service, which is handed a RemoteMessage built from the data map
        // as an arriving push.
        Robolectric.setupService(MessagingService::class.java).onMessageReceived(RemoteMessage(data))
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification is found by its title among all posted ones, taking the last match.
        val shown = manager.allNotifications.last { it.extras.getString(Notification.EXTRA_TITLE) == data["title"] }
        assertEquals(data["message"], shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The saved intent of the content PendingIntent is what a tap would send; it must target
        // LaunchActivity.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(LaunchActivity::class.java.name, tap.component!!.className)
        return tap
    }

    /** The home tab shows the push's alert once its dashboard is in; its "Apri" opens what the push names. */
    private fun openThePushAlert(message: String) {
        var alert: androidx.appcompat.app.AlertDialog? = null
        Backend.waitFor {
            // Alerts are matched on their message and on being shown, since other dialogs may also
            // be showing; the last match is taken.
            alert = ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>()
                .lastOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == message }
            alert != null
        }
        // The positive button is the alert's open action.
        alert!!.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        Backend.waitFor { true }
    }

    @Test
    fun aPushWithATicketIdOpensThatTicketInTheTicketTab() {
        val tap = push(mapOf("title" to "Nuova risposta", "message" to "Zennenor ha risposto", "idTicket" to "82", "badge" to "2"))
        // The notification posted with id 1 has its number taken from the push's badge field, 2.
        val badge = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)
        assertEquals(2, badge.number)

        val main = openMain(tap)
        // MainActivity keeps the ticket id from the intent until the alert is acted on.
        assertEquals("82", main.idTicket)
        openThePushAlert("Zennenor ha risposto")
        assertEquals(R.id.ticket, main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId)
        val thread = main.await<DettaglioTicketFragment>()
        assertEquals(82, thread.args.ticket.id)
        // The thread is opened under the open-tickets section item.
        assertEquals("Ticket aperti", thread.args.sectionItem.title)
        // The id is cleared once used, so the push opens its ticket only once.
        assertNull(main.idTicket)
    }

    @Test
    fun aPushWithANotificationIdOpensItInTheZennenorTab() {
        // An empty badge field leaves the badge alone.
        val tap = push(mapOf("title" to "Nuova notifica", "message" to "Benvenuto", "idNotifica" to "3", "badge" to ""))
        val main = openMain(tap)
        assertEquals("3", main.idNotifica)
        openThePushAlert("Benvenuto")
        assertEquals(R.id.zennenor, main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId)
        // The primary nav host now runs the graph whose id matches the tab's menu item.
        assertEquals(R.id.zennenor, main.supportFragmentManager.primaryNavigationFragment!!.findNavController().graph.id)
        // The zennenor hub goes on through the notifications to that one.
        val detail = main.await<DettaglioNotificaFragment>()
        assertEquals("Benvenuto", detail.requireView().text(R.id.title))
        // Cleared once used, the same as idTicket.
        assertNull(main.idNotifica)
    }
}
