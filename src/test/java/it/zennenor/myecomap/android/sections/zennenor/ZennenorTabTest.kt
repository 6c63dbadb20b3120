/*
 * Robolectric tests that run each screen reached from the tab's hub against the local backend,
 * with an Italian locale and a fixed screen size so that dates and amounts come out in Italian
 * form, for example "74.000,00 €". Each test starts from ZennenorTab.open, which resets APIClient
 * and SessionData. It reaches its screen by tapping hub rows by their title, then asserts on row
 * texts, session keys, started intents and dialogs. Several tests change SessionData under an open
 * screen (removing the rivendita, switching the user) to check how the screen follows the session.
 * Started activities are read from Robolectric's queue, which each read consumes.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.content.Intent
import android.view.MotionEvent
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import it.norrezo.android.appengine.library.apiclient.APIClient
import it.norrezo.android.appengine.library.apiclient.HttpRequestError
import it.norrezo.android.appengine.library.apiclient.HttpRequestObserver
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.configuration.ConfigurationManager
import it.zennenor.myecomap.android.Backend
import it.zennenor.myecomap.android.ComingSoonActivity
import it.zennenor.myecomap.android.DescriptionWebViewActivity
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Contratto
import it.zennenor.myecomap.android.model.Notifica
import it.zennenor.myecomap.android.model.Notifiche_CodiceFiscaleResponse
import it.zennenor.myecomap.android.model.Notizia
import it.zennenor.myecomap.android.model.Pratica
import it.zennenor.myecomap.android.model.Rivendita
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.garanzie.DettaglioGaranziaFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The zennenor tab against the stand-in, as member RSSMRA80A01H501U (rivendita 101) unless a test
 * says otherwise: the hub, notifications, news, documents, contracts, insolvencies, the pension
 * simulator, the fiscal section and health assistance, each reached from the hub by taps.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "it-rIT-w400dp-h760dp-xhdpi")
class ZennenorTabTest {

    /**
     * Formats an ISO date with a zone offset as the default locale's long date, as the app shows
     * it, so expected texts are built rather than typed in.
     */
    private fun longDate(iso: String) = DateFormat.getDateInstance(DateFormat.LONG)
        .format(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault()).parse(iso)!!)

    /** Opens the hub row with this title (a subitem: its group is expanded first). */
    private fun MainActivity.openFromHub(title: String, group: String? = null) {
        // Tapping the group expands it and inserts its subitems, so the title is searched in a
        // fresh read of the rows after the tap.
        group?.let { g -> list().clickRow(list().rowTexts().indexOfFirst { it.first() == g }) }
        list().clickRow(list().rowTexts().indexOfFirst { it.first() == title })
        // Waits for any fragment other than the hub that already has its view, whichever screen
        // the row leads to.
        Backend.waitFor { shown() !is ZennenorFragment && shown()?.view != null }
    }

    /**
     * At least n, because the list may hold more rows than the test reads.
     */
    private fun MainActivity.waitForRows(n: Int) = Backend.waitFor { list().adapter!!.itemCount >= n }

    /**
     * Null when no AlertDialog was shown or the latest one is already closed, so a dismissed
     * message from earlier does not count.
     */
    private fun alertMessage(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun MainActivity.pdfOpened(): Intent {
        var next: Intent? = null
        // Each read of nextStartedActivity removes that intent from the queue, so intents started
        // before the PDF viewer are passed over until one for PdfViewActivity appears.
        Backend.waitFor { next = shadowOf(this).nextStartedActivity; next?.component?.className?.endsWith("PdfViewActivity") == true }
        assertEquals("it.zennenor.myecomap.android.common.PdfViewActivity", next!!.component!!.className)
        return next!!
    }

    /**
     * ISO_8859_1 maps each byte to one character, so the PDF's binary parts cannot break the
     * decoding and plain strings in it can be searched for.
     */
    private fun pdfText(intent: Intent) = String((intent.extras!!.get("file") as File).readBytes(), Charsets.ISO_8859_1)

    @Test
    fun theHubListsItsRowsAndKeepsTheExpandedOneForTheNextVisit() {
        val main = ZennenorTab.open()
        val titles = main.list().rowTexts().map { it.first() }
        assertEquals(listOf("Notifiche", "News", "Documenti", "Insolvenze", "Simulatore previdenza complementare", "Fisco", "Assistenza sanitaria", "Garanzie", "Polizza RCA", "Zennenor Plus"), titles)
        // Row 2 is "Documenti": tapping it expands the group and stores its index in the session.
        main.list().clickRow(2)
        assertEquals(2, SessionData.get("SD_Zennenor_ExpandedSection"))
        // The group's two subitems are inserted right after it, at positions 3 and 4.
        assertEquals(listOf("Documenti privacy", "Contratti"), main.list().rowTexts().subList(3, 5).map { it.first() })
        main.screenshot("zennenor-hub")

        // A later visit (a new screen) opens with the same row expanded.
        val again = ZennenorTab.open(login = false)
        assertEquals("Documenti privacy", again.list().rowTexts()[3].first())
    }

    /**
     * The declared non-null return makes Kotlin throw at once if no activity was started.
     */
    private fun MainActivity.started(): Intent = shadowOf(this).nextStartedActivity

    @Test
    fun thePolicyRcaShowsItsInformationForTheMemberAndZennenorPlusIsComingSoon() {
        // Member.open puts the dashboard in the session too, which the guarantee's rows wait for.
        val main = it.zennenor.myecomap.android.sections.Member.open("zennenor")
        // "Zennenor Plus" opens no fragment but starts ComingSoonActivity, so it is tapped
        // directly rather than through openFromHub.
        main.list().clickRow(main.list().rowTexts().indexOfFirst { it.first() == "Zennenor Plus" })
        assertEquals(ComingSoonActivity::class.java.name, main.started().component!!.className)

        main.openFromHub("Polizza RCA")
        assertTrue(main.shown() is DettaglioGaranziaFragment)
        main.waitForRows(2)
        assertEquals("Informazioni", main.list().rowTexts()[0].first())
        main.screenshot("zennenor-rca")
        // Row 0 is "Informazioni", which starts DescriptionWebViewActivity with the page in
        // Arg_Text.
        main.list().clickRow(0)
        val info = main.started()
        assertEquals(DescriptionWebViewActivity::class.java.name, info.component!!.className)
        // The page's _FISCAL_CODE_ is the upper-case md5 of the member's codice fiscale.
        assertTrue(info.getStringExtra("Arg_Text")!!.contains("Codice socio: 89E018DF2A95E578B06E40732A06AB23</p>"))
    }

    @Test
    fun aNotificationOpensItsDetailWhichMarksItReadAndTheBadgeFollows() {
        // BNCGPP70C03L219Y has one notification of his own (idNotifica 4), written to by this test only.
        val main = ZennenorTab.open("BNUXUF87E94I619F", "password3", 301)
        // As the home tab's HomeViewModel does: each elencoNotifiche answer becomes SD_ElencoNotifiche.
        APIClient.addObserver("elencoNotifiche", object : HttpRequestObserver {
            override fun onRequestFailed(action: String, parameters: Map<String, Any>?, error: HttpRequestError?) = Unit
            override fun onRequestSucceeded(action: String, parameters: Map<String, Any>?, response: Any?) {
                (response as? Notifiche_CodiceFiscaleResponse)?.rows?.let { SessionData.set("SD_ElencoNotifiche", it) }
            }
        })
        main.openFromHub("Notifiche")
        main.waitForRows(1)
        // Each row shows the title and then the long date.
        assertEquals(listOf("Promemoria assemblea", longDate("2024-06-03T09:00:00+01:00")), main.list().rowTexts()[0])
        assertTrue(main.list().row(0).findViewById<android.view.View>(R.id.dot).isShown)
        val zennenor = main.resources.getIdentifier("zennenor", "id", main.packageName)
        // The badge belongs to the zennenor tab's menu item, found by resource name as in open.
        val badge = main.findViewById<BottomNavigationView>(R.id.bottom_nav).getOrCreateBadge(zennenor)
        assertTrue(badge.isVisible && badge.number == 1)
        main.list().clickRow(0)
        val detail = main.waitForShown<DettaglioNotificaFragment>().requireView()
        assertEquals("Promemoria assemblea", detail.findViewById<TextView>(R.id.title).text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.text).text.startsWith("L'assemblea dei soci si terrà il 15 giugno."))
        // Marked read at the stand-in, the list fetched again, and the tab's badge hidden.
        Backend.waitFor { !badge.isVisible }
        // single() also checks that this member still has exactly one notification.
        val notifica = (SessionData.get("SD_ElencoNotifiche") as List<*>).filterIsInstance<Notifica>().single()
        assertFalse(notifica.dataLettura!!.startsWith("1900"))
        main.screenshot("zennenor-notifica")
    }

    @Test
    fun notificationsInTheSessionAreShownWithoutAskingAndAFailedLoadIsTold() {
        val main = ZennenorTab.open()
        // A session list is shown as is, unread ones with a dot: no request. (Set once the home
        // tab has stored the member's own.)
        Backend.waitFor { SessionData.get("SD_ElencoNotifiche") != null }
        val unread = Notifica(9, "2024-01-02T10:00:00+0100", "Dalla sessione", "x", 1, "")
        // Replaces the home tab's list after it has been stored, so the home tab cannot overwrite
        // the test's list.
        SessionData.set("SD_ElencoNotifiche", listOf(unread))
        main.openFromHub("Notifiche")
        assertEquals("Dalla sessione", main.list().rowTexts().single().first())
        assertTrue(main.list().row(0).findViewById<android.view.View>(R.id.dot).isShown)

        // A swipe asks the stand-in; a failing service is told in a dialog.
        val api = ConfigurationManager.model.api!!["ecomaponline"]!!
        val endpoints = api.endpoints
        try {
            // Map plus pair returns a new map in which only elencoNotifiche points at an unknown
            // method; the finally block puts the original map back even when an assertion fails.
            api.endpoints = endpoints + ("elencoNotifiche" to "Notifiche_Sconosciuto")
            (main.shown() as NotificheFragment).onRefresh()
            var message: String? = null
            // message is read again on each poll, and the wait ends on the first non-blank text.
            Backend.waitFor { message = alertMessage(); !message.isNullOrBlank() }
            assertEquals("HTTP 500", message)   // the stand-in answers an unknown method with a fault
        } finally {
            api.endpoints = endpoints
        }
    }

    @Test
    fun aNotificationDateWithoutOffsetIsLeftOutAndAnEmptyReloadEmptiesTheList() {
        // MRNLRA90E41F839K has no notifications at the stand-in; the session list has one whose
        // date has no zone offset.
        val main = ZennenorTab.open("MRXODV29M34N312A", "password5", 501)
        // No request is made while a session list exists, so this single row is all the screen
        // shows.
        SessionData.set("SD_ElencoNotifiche", listOf(Notifica(9, "2024-01-02T10:00:00", "Senza fuso", "x", 1, "")))
        main.openFromHub("Notifiche")
        // The row has only its title: no date text appears for it.
        assertEquals(listOf(listOf("Senza fuso")), main.list().rowTexts())
        // A tap while the list is rebound has no position: nothing opens.
        val rebound = main.list().row(0)
        main.list().adapter!!.notifyDataSetChanged()
        // After notifyDataSetChanged the old holder has no adapter position until the next layout,
        // so the click is dropped.
        rebound.performClick()
        assertTrue(main.shown() is NotificheFragment)
        // clickRow lays the list out again through list(), so the row has a position and the click
        // opens the detail.
        main.list().clickRow(0)
        val detail = main.waitForShown<DettaglioNotificaFragment>().requireView()
        // The detail shows the title and leaves the date empty.
        assertEquals(listOf("Senza fuso", ""), listOf(R.id.title, R.id.date).map { detail.findViewById<TextView>(it).text.toString() })
        main.onBackPressed()
        // A reload that finds none empties the list.
        main.waitForShown<NotificheFragment>().onRefresh()
        // Waits for the request to finish rather than for a row count, because the expected count
        // is zero.
        Backend.waitFor { !APIClient.isPerformingAction("elencoNotifiche") }
        assertEquals(0, main.list().adapter!!.itemCount)
    }

    @Test
    fun newsAreListedAndOneOpensItsDetail() {
        val main = ZennenorTab.open()
        main.openFromHub("News")
        // Waits until all three news rows are bound.
        main.waitForRows(3)
        assertEquals(listOf("Assemblea dei soci", longDate("2024-05-10T00:00:00+01:00")), main.list().rowTexts()[0])
        main.list().clickRow(1)
        val detail = main.waitForShown<DettaglioNewsFragment>().requireView()
        // The detail's first three texts are title, long date and body, in that order.
        assertEquals(listOf("Nuova convenzione", longDate("2024-04-02T00:00:00+01:00"), "Estesa la copertura ai familiari."), detail.texts().take(3))
    }

    @Test
    fun aNewsTapWhileRelistingOpensNothingAndADateWithoutOffsetIsLeftOut() {
        val main = ZennenorTab.open()
        main.openFromHub("News")
        main.waitForRows(3)
        // A tap while the list is rebound has no position: nothing opens.
        val rebound = main.list().row(1)
        main.list().adapter!!.notifyDataSetChanged()
        rebound.performClick()
        assertTrue(main.shown() is NewsFragment)
        val undated = Notizia(9, "Senza fuso", null, "Testo", "2024-01-10T00:00:00")
        (main.shown() as NewsFragment).findNavController().navigate(NewsFragmentDirections.actionNewsFragmentToDettaglioNewsFragment(undated))
        val detail = main.waitForShown<DettaglioNewsFragment>().requireView()
        // With the date left out, the body follows the title directly.
        assertEquals(listOf("Senza fuso", "Testo"), detail.texts().take(2))
    }

    @Test
    fun aPrivacyDocumentExpandsAndOpensInThePdfViewer() {
        val main = ZennenorTab.open()
        main.openFromHub("Documenti privacy", "Documenti")
        main.waitForRows(2)
        assertEquals(listOf("Informativa privacy"), main.list().rowTexts()[0])
        main.list().clickRow(0)
        // Tapping the row expands it in place, adding the description and the download button to
        // the same row.
        assertEquals(listOf("Informativa privacy", "Informativa sul trattamento dei dati", "Scarica"), main.list().rowTexts()[0])
        // A tap on the button while the list is rebound has no position: nothing is asked.
        val rebound = main.list().row(0).findViewById<Button>(R.id.download_button)
        main.list().adapter!!.notifyDataSetChanged()
        rebound.performClick()
        // The button of the freshly bound row does have a position, so this tap downloads the PDF.
        main.list().row(0).findViewById<Button>(R.id.download_button).performClick()
        val pdf = main.pdfOpened()
        assertEquals("informativa.pdf", pdf.getStringExtra("filename"))
        assertTrue(pdfText(pdf).startsWith("%PDF"))
    }

    @Test
    fun aContractOfTheRivenditaShowsItsDateAndOpensItsPdf() {
        val main = ZennenorTab.open()
        main.openFromHub("Contratti", "Documenti")
        main.waitForRows(1)
        assertEquals(1, main.list().adapter!!.itemCount)   // rivendita 101's only contract
        main.list().clickRow(0)
        // The expanded contract shows type, long date and download button.
        assertEquals(listOf("Adesione servizi", longDate("2023-01-10T00:00:00+01:00"), "Scarica"), main.list().rowTexts()[0])
        main.list().row(0).findViewById<Button>(R.id.download_button).performClick()
        val pdf = main.pdfOpened()
        assertEquals("C_101_1.pdf", pdf.getStringExtra("filename"))
        // The downloaded PDF contains its own file name as text.
        assertTrue(pdfText(pdf).contains("C_101_1.pdf"))
    }

    /** Waits until the home tab has set the rivendita from its list, or has lost its view (and so no longer sets it). */
    private fun MainActivity.homeSettled() = Backend.waitFor {
        // Either condition ends the wait: the rivendita list in the session, or no HomeFragment
        // with a view among the child fragments of the activity's fragments.
        SessionData.get("SD_ElencoRivendite") != null ||
            supportFragmentManager.fragments.none { h -> h.childFragmentManager.fragments.any { f -> f is it.zennenor.myecomap.android.sections.home.HomeFragment && f.view != null } }
    }

    /**
     * Setting this user as SD_UtenteLoggato switches the user under an open screen; per the
     * assertions, the backend has no contracts, insolvencies or claims for him.
     */
    private val verdi = Utente("VRSNPI70P61S160M", 1, false)

    @Test
    fun contractsWithoutARivenditaEndTheWaitAndAnotherUsersEmptyListEmptiesThem() {
        val main = ZennenorTab.open()
        // Waited for first so the home tab cannot set the rivendita again after it is removed
        // below.
        main.homeSettled()
        val rivendita = SessionData.get("SD_CurrentRivendita")!!
        SessionData.remove("SD_CurrentRivendita")
        main.openFromHub("Contratti", "Documenti")
        val contratti = main.shown() as ContrattiFragment
        assertFalse(contratti.loading!!.isShowing)   // nothing asked: no dialog left open
        // Set with false, as in the fiscal test, so the screen is not told and the reload is
        // started by hand.
        SessionData.set("SD_CurrentRivendita", rivendita, false)
        contratti.onRefresh()
        main.waitForRows(1)
        main.list().clickRow(0)
        // A tap on Scarica while the list is being rebound has no position: nothing is asked.
        val scarica = main.list().row(0).findViewById<Button>(R.id.download_button)
        main.list().adapter!!.notifyDataSetChanged()
        // The old button's holder has no position after the rebind, so no download starts; a
        // started download would leave an intent that later tests do not read.
        scarica.performClick()
        // Another user: his empty list replaces Mario Rossi's contract.
        SessionData.set("SD_UtenteLoggato", verdi)
        Backend.waitFor { !contratti.loading!!.isShowing }
        assertEquals(0, main.list().adapter!!.itemCount)
        // A contract without a date shows none.
        (main.list().adapter as ContrattiAdapter).setItems(listOf(Contratto(tipo = "Adesione servizi")))
        assertEquals(listOf("Adesione servizi", "Scarica"), main.list().rowTexts()[0])
    }

    @Test
    fun insolvenciesShowStateAndAmountsAndAnotherMemberHasNone() {
        val main = ZennenorTab.open()
        main.openFromHub("Insolvenze")
        main.waitForRows(1)
        val row = main.list().row(0)
        // The screen's first texts are its title and subtitle, above the rows.
        assertEquals(listOf("Insolvenze", "Le tue insolvenze"), main.shown()!!.requireView().texts().take(2))
        // Tipo "Quota" is none of the three known kinds: no label on the badge.
        assertEquals(listOf("Quota sociale 2023", "Stato: Aperta"), row.texts())
        // Tapping the row expands it to show the amounts.
        main.list().clickRow(0)
        val amounts = main.list().row(0).findViewById<TextView>(R.id.amount).text.toString()
        // The amounts are asserted in Italian form, with a decimal comma.
        assertTrue(amounts, amounts.contains("50,00") && amounts.contains("20,00") && amounts.contains("30,00"))

        val other = ZennenorTab.open("VRSNPI70P61S160M", "password2", 201)
        other.openFromHub("Insolvenze")
        // != true also ends the wait when the screen has no loading dialog at all.
        Backend.waitFor { (other.shown() as InsolvenzeFragment).loading?.isShowing != true }
        assertEquals(0, other.list().adapter!!.itemCount)
        // An empty list is not an error: no dialog is shown.
        assertNull(alertMessage())
    }

    @Test
    fun insolvenciesWithoutARivenditaEndTheWaitAndAnotherUsersEmptyListEmptiesThem() {
        val main = ZennenorTab.open()
        main.homeSettled()
        val rivendita = SessionData.get("SD_CurrentRivendita")!!
        // Removed after homeSettled, so the screen opens with no rivendita and asks nothing.
        SessionData.remove("SD_CurrentRivendita")
        main.openFromHub("Insolvenze")
        val insolvenze = main.shown() as InsolvenzeFragment
        assertFalse(insolvenze.loading!!.isShowing)
        // Set without telling the screens, so the refresh below is what loads the rows.
        SessionData.set("SD_CurrentRivendita", rivendita, false)
        insolvenze.onRefresh()
        main.waitForRows(1)
        // The new user's empty answer replaces the single row.
        SessionData.set("SD_UtenteLoggato", verdi)
        Backend.waitFor { !insolvenze.loading!!.isShowing }
        assertEquals(0, main.list().adapter!!.itemCount)
    }

    private fun MainActivity.simulatorField(index: Int): EditText =
        (shown() as SimulatorePrevidenzaComplementareFragment).list.getChildAt(index).findViewById(R.id.field)

    private fun MainActivity.reason(index: Int): String? =
        (shown() as SimulatorePrevidenzaComplementareFragment).list.getChildAt(index).findViewById<TextView>(R.id.reason)
            .takeIf { it.isShown }?.text?.toString()

    private fun MainActivity.calcola() {
        val list = (shown() as SimulatorePrevidenzaComplementareFragment).list
        // The button is taken from the last child, so calcola works whatever the number of fields.
        list.getChildAt(list.childCount - 1).findViewById<Button>(R.id.save_button).performClick()
        Backend.waitFor { true }
    }

    private fun MainActivity.pick(field: Int, index: Int) {
        // A single ACTION_UP on the field is what opens its picker dialog.
        simulatorField(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The picker is the first child of the dialog's view.
        val picker = (shadowOf(dialog).view as android.view.ViewGroup).getChildAt(0) as NumberPicker
        // The value is the picker's index, not the shown text: pick(1, 12) shows "30 anni", as
        // asserted below.
        picker.value = index
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        Backend.waitFor { true }
    }

    private fun MainActivity.openSimulator() {
        openFromHub("Simulatore previdenza complementare")
        // Six children: the text on top, the four fields and the row with the button.
        Backend.waitFor { (shown() as SimulatorePrevidenzaComplementareFragment).list.childCount == 6 }
    }

    @Test
    fun theSimulatorChecksItsFieldsBeforeAsking() {
        val main = ZennenorTab.open()
        main.openSimulator()
        // The text on top and each field's button open their information sheet.
        val list = (main.shown() as SimulatorePrevidenzaComplementareFragment).list
        // The top text's container starts the description activity, read back through started().
        list.getChildAt(0).findViewById<android.view.View>(R.id.container).performClick()
        assertTrue(main.started().getStringExtra("Arg_Text")!!.contains("<h3>Previdenza complementare</h3>"))
        list.getChildAt(1).findViewById<android.view.View>(R.id.button).performClick()
        assertTrue(main.started().getStringExtra("Arg_Text")!!.contains("<h3>Età di ingresso</h3>"))
        // All four are required; the fund starts empty although its picker stands on the third line.
        main.calcola()
        // Every field reports "Campo obbligatorio" after a first tap on calcola, including the
        // fund field.
        assertEquals((1..4).map { "Campo obbligatorio" }, (1..4).map { main.reason(it) })
        main.pick(1, 12); main.pick(3, 2); main.pick(4, 0)
        assertEquals(listOf("30 anni", "Equilibrata (Consigliata)", "Fino a 15.000 € (23%)"), listOf(1, 3, 4).map { main.simulatorField(it).text.toString() })
        // The amount: digits only, at most 5164.
        main.simulatorField(2).setText("12.5")
        main.calcola()
        assertEquals("Inserire un numero valido", main.reason(2))
        main.simulatorField(2).setText("5165")
        main.calcola()
        assertEquals("Il versamento annuo non può superare 5164 €", main.reason(2))
        // Spaces around it, or more digits than an Int holds, are checked the same way.
        for (amount in listOf(" 5165 ", "99999999999")) {
            main.simulatorField(2).setText(amount)
            main.calcola()
            assertEquals("Il versamento annuo non può superare 5164 €", main.reason(2))
        }
        // No tap with an invalid field left the form.
        assertTrue(main.shown() is SimulatorePrevidenzaComplementareFragment)
    }

    @Test
    fun theSimulatorShowsTheStandInsResultsAndOffersATicket() {
        val main = ZennenorTab.open()
        main.openSimulator()
        main.pick(1, 12)                      // 30 anni
        main.simulatorField(2).setText("2000")
        main.pick(3, 2)                       // Equilibrata
        main.pick(4, 0)                       // 23%
        main.calcola()
        val results = main.waitForShown<RisultatoSimulatoreFragment>()
        val rows = main.list().rowTexts()
        assertEquals(listOf("Simulatore previdenza complementare", "Ipotesi di pensione complementare"), results.requireView().texts().take(2))
        // 67 - 30 years of 2000 €, 23% of it deducted: 74.000 paid, 17.020 deducted, 56.980 net.
        assertEquals(listOf("Permanenza nel fondo pensione", "37 anni"), rows[0])
        assertEquals(listOf("Capitale versato", "74.000,00 €"), rows[1])
        assertEquals(listOf("Deduzioni fiscali", "17.020,00 €"), rows[2])
        assertEquals(listOf("Capitale effettivamente versato", "56.980,00 €"), rows[3])
        // Only the labels of the last two values are asserted.
        assertEquals(listOf("Montante finale lordo", "Rendita annua reale"), listOf(rows[4][0], rows[5][0]))
        // The last row offers the ticket.
        assertEquals(listOf("Vuoi saperne di più?", "Apri un ticket: ti ricontatteremo"), rows[6])
        main.screenshot("zennenor-simulatore-risultato")
    }

    @Test
    fun theFiscalFramesAreListedAndMadeIntoAPdf() {
        val main = ZennenorTab.open()
        main.openFromHub("Fisco")
        // Row 0 of the fiscal screen opens the frame list.
        main.list().clickRow(0)
        main.waitForShown<IndiciSinteticiFragment>()
        main.waitForRows(4)
        val rows = main.list().rowTexts()
        // The first row is a header with a single text.
        assertEquals(listOf("Ricavi dichiarati"), rows[0])
        // Each frame row shows its letter and the amount in euro.
        assertEquals(listOf("F", "182.000,50 €"), rows[1])
        assertEquals(listOf("G", "18.200,00 €"), rows[2])
        main.list().clickRow(0)
        val first = main.started()
        // The header row starts DescriptionActivity with the frame's title and its text.
        assertEquals(listOf("it.zennenor.myecomap.android.DescriptionActivity", "Ricavi", "Ricavi dichiarati"),
            listOf(first.component!!.className, first.getStringExtra("Arg_Title"), first.getStringExtra("Arg_Text")))
        // Row 3, after the header and the frames, makes the PDF.
        main.list().clickRow(3)
        val pdf = main.pdfOpened()
        assertEquals("IndiciSintetici_Acme.pdf", pdf.getStringExtra("filename"))
        val text = pdfText(pdf)
        // The PDF holds the holder's name and codice fiscale, the frame title and both amounts,
        // each checked by its text.
        for (s in listOf("Mario Rossi", "RSSMRA80A01H501U", "Ricavi", "182.000,50", "18.200,00")) assertTrue(s, text.contains(s))
    }

    @Test
    fun theFiscalFramesWithoutARivenditaAskNothingAndAnEmptyReloadEmptiesThem() {
        val main = ZennenorTab.open()
        main.openFromHub("Fisco")
        val rivendita = SessionData.get("SD_CurrentRivendita")!!
        // With no current rivendita nothing is asked, and no progress dialog stays up.
        SessionData.remove("SD_CurrentRivendita")
        // Opening the frames with no rivendita asks nothing, so no progress dialog is left up.
        main.list().clickRow(0)
        val fisco = main.waitForShown<IndiciSinteticiFragment>()
        assertFalse(fisco.loading!!.isShowing)
        // A reload lists rivendita 101's frames; one for rivendita 102 (set without telling the
        // screens), which has none, empties the list.
        SessionData.set("SD_CurrentRivendita", rivendita, false)
        fisco.onRefresh()
        main.waitForRows(4)
        SessionData.set("SD_CurrentRivendita", Rivendita(idRivendita = 102), false)
        fisco.onRefresh()
        // Waits for the request rather than for rows, since the expected count is zero.
        Backend.waitFor { !APIClient.isPerformingAction("quadriContabili") }
        assertEquals(0, main.list().adapter!!.itemCount)
    }

    @Test
    fun healthAssistanceOpensTheHoldersClaimsAndAClaimsDetail() {
        val main = ZennenorTab.open()
        main.openFromHub("Assistenza sanitaria")
        main.waitForShown<AssistenzaSanitariaFragment>()
        main.waitForRows(4)
        val rows = main.list().rowTexts()
        // The first row is the description alone, and tapping it opens the description page.
        assertEquals("La copertura sanitaria per te e per la tua famiglia. Tocca qui per i dettagli.", rows[0].single())
        main.list().clickRow(0)
        assertTrue(main.started().getStringExtra("Arg_Text")!!.contains("<h3>Assistenza sanitaria</h3>"))
        // Rows 2 and 3 are the people covered, each with name and role.
        assertEquals(listOf("Mario Rossi", "Titolare di Rivendita"), rows[2])
        assertEquals(listOf("Anna Rossi", "Coniuge"), rows[3])
        main.list().clickRow(3)                 // only the holder's row opens anything
        assertTrue(main.shown() is AssistenzaSanitariaFragment)
        main.list().clickRow(2)
        main.waitForShown<LeTuePraticheFragment>()
        main.waitForRows(2)
        // A claim shows its state, long date and type; the second claim below has no state text,
        // only date and type.
        assertEquals(listOf("Liquidata", longDate("2024-02-20T00:00:00+01:00"), "Visita specialistica"), main.list().rowTexts()[0])
        assertEquals(listOf(longDate("2024-04-11T00:00:00+01:00"), "Analisi"), main.list().rowTexts()[1])
        main.list().clickRow(0)
        main.waitForShown<DettaglioPraticaFragment>()
        // The detail's rows are flattened so each line can be checked wherever it sits.
        val detail = main.list().rowTexts().flatten()
        assertEquals("Pratica 3001", (main.shown()!!.requireView().findViewById<TextView>(R.id.section_item_title)).text.toString())
        for (s in listOf("Tipo pratica: Visita specialistica", "Richiesta: 120,00 €", "Liquidato: 96,00 €", "Stato: Rimborso disposto", "Tracking: clicca qui"))
            assertTrue(s, detail.contains(s))
        // Finds the tracking row by its exact text, then checks that it opens the link with
        // ACTION_VIEW.
        main.list().clickRow(main.list().rowTexts().indexOfFirst { it == listOf("Tracking: clicca qui") })
        val web = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("https://example.it/tracking/3001", web.dataString)
    }

    @Test
    fun healthAssistanceWithoutARivenditaEndsTheWaitFollowsTheUserAndLeavesTheSessionWhenClosed() {
        val main = ZennenorTab.open()
        main.homeSettled()
        val rivendita = SessionData.get("SD_CurrentRivendita")!!
        SessionData.remove("SD_CurrentRivendita")
        main.openFromHub("Assistenza sanitaria")
        val assistenza = main.waitForShown<AssistenzaSanitariaFragment>()
        assertFalse(assistenza.loading!!.isShowing)
        SessionData.set("SD_CurrentRivendita", rivendita, false)
        assistenza.onRefresh()
        main.waitForRows(4)
        // Another user with nobody covered here: only the description is left.
        SessionData.set("SD_UtenteLoggato", verdi)
        Backend.waitFor { !assistenza.loading!!.isShowing }
        // Only the description row is left once the new user has nobody covered.
        assertEquals(1, main.list().adapter!!.itemCount)
        // Closed, the screen no longer listens to the session.
        val observer = assistenza.sessionDataObserver!!
        main.onBackPressed()
        Backend.waitFor { main.shown() is ZennenorFragment }
        // Reads SessionData's private observers map, key to list of observers, because nothing
        // public lists them.
        val observers = SessionData::class.java.getDeclaredField("observers").apply { isAccessible = true }.get(SessionData) as Map<*, *>
        assertFalse((observers["SD_UtenteLoggato"] as List<*>).contains(observer))
    }

    @Test
    fun theClaimsEndTheWaitWithoutAUserIgnoreATapWithNoPositionAndFollowTheUser() {
        val main = ZennenorTab.open()
        main.homeSettled()
        main.openFromHub("Assistenza sanitaria")
        main.waitForRows(4)
        val rossi = SessionData.get("SD_UtenteLoggato")!!
        // With no user the claims screen asks nothing and shows no dialog.
        SessionData.remove("SD_UtenteLoggato")        // as after a logout
        main.list().clickRow(2)
        val pratiche = main.waitForShown<LeTuePraticheFragment>()
        assertFalse(pratiche.loading!!.isShowing)
        // Putting the user back makes the screen load through its session observer, without a
        // refresh call.
        SessionData.set("SD_UtenteLoggato", rossi)
        main.waitForRows(2)
        // A tap while the list is being rebound has no position: the screen stays.
        val row = main.list().row(0)
        main.list().adapter!!.notifyDataSetChanged()
        // The old row has no position after the rebind, so the claims screen stays.
        row.performClick()
        assertTrue(main.shown() is LeTuePraticheFragment)
        // Another user: his empty list replaces Mario Rossi's claims.
        SessionData.set("SD_UtenteLoggato", verdi)
        Backend.waitFor { !pratiche.loading!!.isShowing }
        assertEquals(0, main.list().adapter!!.itemCount)
        // A date in neither format is left out.
        (main.list().adapter as LeTuePraticheAdapter).setItems(listOf(Pratica(data = "2024-04-11", tipo = "Analisi")))
        assertEquals(listOf("Analisi"), main.list().rowTexts()[0])
    }
}
