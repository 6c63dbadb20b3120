/*
 * Drives the guarantees tab through Robolectric the way a member reaches each screen: it opens the
 * app on the tab, taps hub rows, menu entries and list rows, and checks the texts, intents and PDF
 * files that result. The helpers build on each other. hubRow opens a hub entry, guarantee goes
 * through the insurance menu to a loaded detail, and claims goes one step further to the claims
 * list. started and allegati then pick up the activities those screens launch. Every wait goes
 * through Backend.waitFor, and the default time zone is set to Europe/Rome for each test and
 * restored afterwards.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.content.Context
import android.content.Intent
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.configuration.ConfigurationManager
import it.zennenor.myecomap.android.Backend
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.CustomTypefaceSpan
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.Member
import it.zennenor.myecomap.android.sections.clickRow
import it.zennenor.myecomap.android.sections.latestAlert
import it.zennenor.myecomap.android.sections.row
import it.zennenor.myecomap.android.sections.screenshot
import it.zennenor.myecomap.android.sections.shown
import it.zennenor.myecomap.android.sections.texts
import it.zennenor.myecomap.android.sections.waitForShown
import it.zennenor.myecomap.android.sections.garanzie.AllegatiGaranziaActivity.TipoAllegatoGaranzia
import it.zennenor.myecomap.android.sections.garanzie.DettaglioGaranziaFragment.TipoGaranziaAssicurativa
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.TimeZone

/** J7-J13: the guarantees tab against the stand-in, each screen reached as a member reaches it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "it-rIT-w360dp-h800dp")
class GaranzieTest {

    // The stand-in's dates are midnight in Italy, shown as members there see them.
    private val zone = TimeZone.getDefault()

    /**
     * Runs before each test so that dates such as 1 maggio 2020 or 3 febbraio 2024 are formatted
     * for the Rome zone. zone was read when this instance was built, which is before this change.
     */
    @Before
    fun italianTime() = TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"))

    /**
     * Puts back the zone read at construction, so later test classes in the same JVM see the
     * original default.
     */
    @After
    fun restoreTime() = TimeZone.setDefault(zone)

    /**
     * Clicks a row of the hub's list once GaranzieFragment is shown. Position 0 opens the sureties
     * and position 1 the insurance menu, as the tests below use them.
     */
    private fun MainActivity.hubRow(position: Int) =
        waitForShown<GaranzieFragment>().requireView().findViewById<RecyclerView>(R.id.list).clickRow(position)

    /** The insurance guarantee of the menu row with this id, once its status is shown. */
    private fun MainActivity.guarantee(rowId: Int): DettaglioGaranziaFragment {
        // Skips the hub when the insurance menu is already on screen, as after a back press, so
        // repeated calls don't click a hub that isn't shown.
        if (shown() !is GaranzieAssicurativeFragment) hubRow(1)
        waitForShown<GaranzieAssicurativeFragment>().requireView().findViewById<View>(rowId).performClick()
        val detail = waitForShown<DettaglioGaranziaFragment>()
        // Waits until the loading dialog is absent or hidden and the list has rows, so callers can
        // count and click rows without racing the load.
        Backend.waitFor { detail.loading?.isShowing != true && detail.list.adapter!!.itemCount > 0 }
        return detail
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The claims list of the guarantee of this menu row, once it holds this many rows. */
    private fun MainActivity.claims(rowId: Int, rows: Int): ListaSinistriFragment {
        // Row 3 of a loaded guarantee detail is its claims entry.
        guarantee(rowId).list.clickRow(3)
        val sinistri = waitForShown<ListaSinistriFragment>()
        // Waits for an exact count rather than any rows, so a list that is still filling can't
        // pass early.
        Backend.waitFor { sinistri.list.adapter!!.itemCount == rows }
        return sinistri
    }

    /** The activity the screen started last, of the given class. */
    private fun MainActivity.started(cls: Class<*>): Intent {
        // Peeks without consuming, then nextStartedActivity takes the intent. Each call therefore
        // consumes one started intent in order, and two clicks need two calls.
        Backend.waitFor { shadowOf(this).peekNextStartedActivity() != null }
        val intent = shadowOf(this).nextStartedActivity
        // Fails unless the launched component's class name equals cls.name exactly.
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    private fun Intent.pdfName(): String {
        // The file extra must be a File whose content starts with the PDF header, which proves the
        // document was written before the viewer was started. The untyped Bundle.get is
        // deprecated, hence the suppression.
        @Suppress("DEPRECATION") assertTrue((extras!!.get("file") as File).readText().startsWith("%PDF"))
        return getStringExtra("filename")!!
    }

    private fun allegati(intent: Intent): AllegatiGaranziaActivity {
        // Builds the attachments activity from the intent the screen fired, because Robolectric
        // only records started activities. setup runs it through create, start and resume.
        val activity = Robolectric.buildActivity(AllegatiGaranziaActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Any of three outcomes ends the wait: rows, the empty view shown, or an alert showing.
        // The same helper therefore serves the full, empty and failing cases below.
        Backend.waitFor { list.adapter!!.itemCount > 0 || activity.findViewById<View>(R.id.empty).isShown || latestAlert()?.isShowing == true }
        return activity
    }

    @Test
    fun fideiussorieSumTheActiveGuaranteesAndListActiveBeforeSuspended() {
        val main = Member.open("garanzie")
        main.hubRow(0)
        val fragment = main.waitForShown<GaranzieFideiussorieFragment>()
        // Three rows: a summary, the active surety, then the suspended one. The summary's 5.000,00
        // matches the one active amount, so the suspended guarantee adds nothing to it.
        Backend.waitFor { fragment.list.adapter!!.itemCount == 3 }
        val summary = fragment.list.row(0).texts().single()
        // summary is passed as the message, so a failure prints the actual text.
        assertTrue(summary, summary.contains("5.000,00"))
        assertEquals(listOf("Attiva", "Fideiussione ADM"), fragment.list.row(1).texts().take(2))
        assertTrue(fragment.list.row(1).texts()[2].contains("5.000,00"))
        // The suspended one shows no amount.
        assertEquals(listOf("Sospesa", "Fideiussione Lotto"), fragment.list.row(2).texts())
        main.screenshot("garanzie-fideiussorie")
    }

    @Test
    fun aGuaranteeWithoutAnAmountIsListed() {
        // Luigi's one guarantee, suspended, has no amount.
        val main = Member.open("garanzie", "VRSNPI70P61S160M", "password2", 201)
        main.hubRow(0)
        val fragment = main.waitForShown<GaranzieFideiussorieFragment>()
        // Two rows: the summary and the single suspended guarantee, which has no amount text.
        Backend.waitFor { fragment.list.adapter!!.itemCount == 2 }
        assertEquals(listOf("Sospesa", "Fideiussione Lotto"), fragment.list.row(1).texts())
    }

    @Test
    fun theInsuranceMenuOpensEachGuaranteeWithItsSection() {
        val main = Member.open("garanzie")
        main.hubRow(1)
        val menu = main.waitForShown<GaranzieAssicurativeFragment>().requireView()
        assertEquals("Garanzie assicurative", menu.text(R.id.title))
        assertEquals("Le polizze attive e disponibili", menu.text(R.id.description))
        // The first label is styled text. Exactly one CustomTypefaceSpan must cover the word
        // azienda, and single() fails on none or several.
        val label = menu.findViewById<TextView>(R.id.first_label).text as Spanned
        val bold = label.getSpans(0, label.length, CustomTypefaceSpan::class.java).single()
        assertEquals("azienda", label.substring(label.getSpanStart(bold), label.getSpanEnd(bold)))
        main.screenshot("garanzie-assicurative")

        menu.findViewById<View>(R.id.rccapofamiglia).performClick()
        val detail = main.waitForShown<DettaglioGaranziaFragment>()
        // The navigation argument carries the chosen type, and the screen's title follows from it.
        assertEquals(TipoGaranziaAssicurativa.RC_CAPOFAMIGLIA, detail.args.tipoGaranzia)
        assertEquals("RC capofamiglia", detail.requireView().text(R.id.title))
    }

    @Test
    fun anActiveNovennaleShowsItsPolicyDetail() {
        val main = Member.open("garanzie")
        val detail = main.guarantee(R.id.novennale)
        assertEquals("Garanzia attiva", detail.requireView().text(R.id.status))
        // Four rows for an active novennale: the information page, the booklet, the policy and the
        // certificate, clicked by these positions here and in the next test.
        assertEquals(4, detail.list.adapter!!.itemCount)
        main.screenshot("garanzie-novennale")

        detail.list.clickRow(2)
        val polizza = main.waitForShown<DettaglioPolizzaFragment>()
        assertEquals("Dettaglio polizza", polizza.requireView().text(R.id.section_item_title))
        // Five rows. Rows 1 to 4 are holder, number, an amount and the issue date, and row 0 is
        // not checked. The amount is matched with contains, so any text around the number is
        // allowed.
        Backend.waitFor { polizza.list.adapter!!.itemCount == 5 }
        assertEquals(listOf("Intestatario", "Tabaccheria Rossi"), polizza.list.row(1).texts())
        assertEquals(listOf("Numero", "900101"), polizza.list.row(2).texts())
        assertTrue(polizza.list.row(3).texts()[1].contains("1.800,00"))
        assertEquals(listOf("Data di emissione", "1 maggio 2020"), polizza.list.row(4).texts())
        main.screenshot("garanzie-polizza")
    }

    @Test
    fun theActionMenuOpensTheInformationPageTheBookletAndTheCertificate() {
        val main = Member.open("garanzie")
        val detail = main.guarantee(R.id.novennale)
        detail.list.clickRow(0)
        // Row 0 starts DescriptionWebViewActivity with the guarantee's name as title and an HTML
        // text headed by it.
        val info = main.started(Class.forName("it.zennenor.myecomap.android.DescriptionWebViewActivity"))
        assertEquals("Novennale", info.getStringExtra("Arg_Title"))
        assertTrue(info.getStringExtra("Arg_Text")!!.contains("<h3>Novennale</h3>"))

        detail.list.clickRow(1)
        // Row 1 opens the booklet PDF and row 3 the certificate, and each started() call takes the
        // next intent in order.
        assertEquals("fascicolo_novennale.pdf", main.started(PDF).pdfName())
        detail.list.clickRow(3)
        assertEquals("Nov_101.pdf", main.started(PDF).pdfName())
    }

    @Test
    fun guaranteesWithoutAnActiveServiceHideTheirPolicyRows() {
        // Luigi's dashboard has no Tabaccheria protetta.
        val main = Member.open("garanzie", "VRSNPI70P61S160M", "password2", 201)
        // The row id in the insurance menu picks the guarantee. This member's dashboard lacks the
        // service, so the status reads not active.
        val detail = main.guarantee(R.id.tabaccheriaprotetta)
        assertEquals("Garanzia non attiva", detail.requireView().text(R.id.status))
        // Policy and claims are hidden; the second row is the booklet.
        assertEquals(2, detail.list.adapter!!.itemCount)
        assertEquals("Fascicolo informativo", detail.list.row(1).texts()[0])
        detail.list.clickRow(1)
        assertEquals("fascicolo_tabaccheriaprotetta.pdf", main.started(PDF).pdfName())

        // Back returns to the insurance menu, which guarantee() detects and reuses instead of
        // clicking the hub.
        main.onBackPressed()
        main.waitForShown<GaranzieAssicurativeFragment>()
        // A guarantee no service manages shows no status and all its rows.
        val infortuni = main.guarantee(R.id.polizza_infortuni)
        // A guarantee outside every service hides the status container yet keeps both of its rows.
        assertTrue(!infortuni.statusContainer.isShown)
        assertEquals(2, infortuni.list.adapter!!.itemCount)
    }

    @Test
    fun aDashboardUpdateOrAnEmptyDashboardEndsTheLoad() {
        val main = Member.open("garanzie")
        val detail = main.guarantee(R.id.novennale)
        // The dashboard is updated while the active guarantee is shown: its rows are shown again.
        SessionData.set("SD_Dashboard", SessionData["SD_Dashboard"]!!)
        Backend.waitFor { detail.loading?.isShowing == false }
        assertEquals(4, detail.list.adapter!!.itemCount)

        main.onBackPressed()
        // An empty dashboard list means no services at all, for both guarantee kinds in the loop
        // below.
        SessionData.set("SD_Dashboard", listOf<Any>())
        // A guarantee no service manages, then a managed one, with no service in the dashboard.
        for (id in listOf(R.id.polizza_infortuni, R.id.tabaccheriaprotetta)) {
            main.waitForShown<GaranzieAssicurativeFragment>().requireView().findViewById<View>(id).performClick()
            val empty = main.waitForShown<DettaglioGaranziaFragment>()
            // The load must end rather than hang, leaving a not-active status and no rows for both
            // the unmanaged and the managed guarantee.
            Backend.waitFor { empty.loading?.isShowing == false }
            assertEquals("Garanzia non attiva", empty.requireView().text(R.id.status))
            assertEquals(0, empty.list.adapter!!.itemCount)
            // Back to the menu, so the next pass of the loop clicks from it.
            main.onBackPressed()
        }
    }

    @Test
    fun claimsShowTheirStateAndExpandToTheirEvents() {
        val main = Member.open("garanzie")
        // Tabaccheria protetta has two claims here: one pending, and one paid out whose fourth
        // text holds the amount.
        val sinistri = main.claims(R.id.tabaccheriaprotetta, rows = 2)
        assertEquals(listOf("In attesa", "3 febbraio 2024", "Furto"), sinistri.list.row(0).texts().take(3))
        assertEquals("Liquidato", sinistri.list.row(1).texts()[0])
        assertTrue(sinistri.list.row(1).texts()[3].contains("1.250,00"))

        // Clicking row 0 expands it and exposes the events and documents buttons used next.
        sinistri.list.clickRow(0)
        main.screenshot("garanzie-sinistri")
        sinistri.list.row(0).findViewById<Button>(R.id.events_button).performClick()
        val intent = main.started(AllegatiGaranziaActivity::class.java)
        // The claim's id travels as Arg_ItemID. The fallback 0 would fail this check if the extra
        // were missing.
        assertEquals(401, intent.getIntExtra("Arg_ItemID", 0))
        val eventi = allegati(intent)
        assertEquals("Eventi", eventi.title)
        val list = eventi.findViewById<RecyclerView>(R.id.list)
        // Reads the first event's texts at indexes 0, 2 and 3, skipping index 1.
        assertEquals(listOf("04", "2024", "Aperto"), list.row(0).texts().let { listOf(it[0], it[2], it[3]) })
        assertEquals("In liquidazione", list.row(1).texts()[3])
    }

    @Test
    fun aClaimsDocumentOpensItsPdf() {
        val main = Member.open("garanzie")
        val sinistri = main.claims(R.id.lotto, rows = 1)
        assertEquals("Rifiutato", sinistri.list.row(0).texts()[0])
        sinistri.list.clickRow(0)
        // The documents button is only reachable on the expanded row, hence the row click first.
        sinistri.list.row(0).findViewById<Button>(R.id.documents_button).performClick()
        val documenti = allegati(main.started(AllegatiGaranziaActivity::class.java))
        val row = documenti.findViewById<RecyclerView>(R.id.list).row(0)
        assertEquals("Denuncia", row.texts().last())
        row.findViewById<View>(R.id.button).performClick()
        // The PDF viewer is started by the attachments activity, not by main, so that activity's
        // own shadow is polled.
        Backend.waitFor { shadowOf(documenti).peekNextStartedActivity() != null }
        val pdf = shadowOf(documenti).nextStartedActivity
        assertEquals(PDF.name, pdf.component!!.className)
        assertEquals("501_denuncia.pdf", pdf.pdfName())
    }

    @Test
    fun claimsFollowTheUserALoadWithoutOneEndsAndALateErrorIsDropped() {
        val main = Member.open("garanzie")
        val sinistri = main.claims(R.id.lotto, rows = 1)
        // Another user with no claim at this rivendita: his empty answer replaces the rows.
        SessionData.set("SD_UtenteLoggato", Utente("VRSNPI70P61S160M", 1, false))
        Backend.waitFor { sinistri.loading?.isShowing == false && sinistri.list.adapter!!.itemCount == 0 }
        SessionData.remove("SD_UtenteLoggato")        // as after a logout
        // With no logged user the load ends at once, and the loading dialog exists but is not
        // showing.
        sinistri.loadRemoteData()
        assertTrue(sinistri.loading?.isShowing == false)
        // A late error once the screen is gone is dropped.
        main.onBackPressed()
        // Waits until the fragment is detached. The error call that follows must not throw, and
        // that is the whole check.
        Backend.waitFor { sinistri.context == null }
        sinistri.showGeneralError(R.string.error_while_loading)
    }

    @Test
    fun assistedPersonsOpenTheirPaymentsAndMembershipForm() {
        val main = Member.open("garanzie")
        // Row 2 of the supplementary pension guarantee opens the list of assisted persons.
        main.guarantee(R.id.previdenzacomplementare).list.clickRow(2)
        val assistiti = main.waitForShown<ListaAssistitiFragment>()
        Backend.waitFor { assistiti.list.adapter!!.itemCount == 2 }
        assertEquals(listOf("Mario Rossi", "Titolare", "Attivo dal 2021-09"), assistiti.list.row(0).texts())

        assistiti.list.clickRow(0)
        // The membership form button sits in the expanded row and starts the PDF viewer directly.
        assistiti.list.row(0).findViewById<Button>(R.id.adesione_button).performClick()
        assertEquals("Adesione_9001.pdf", main.started(PDF).pdfName())

        assistiti.list.row(0).findViewById<Button>(R.id.versamenti_button).performClick()
        val versamenti = allegati(main.started(AllegatiGaranziaActivity::class.java))
        assertEquals("Versamenti", versamenti.title)
        val list = versamenti.findViewById<RecyclerView>(R.id.list)
        assertEquals(2, list.adapter!!.itemCount)
        val first = list.row(0).texts().last()
        // The payment row's last text holds the amount and ends with a newline and the payment
        // method. first is the message, so a failure shows the text.
        assertTrue(first, first.contains("600,00") && first.endsWith("\nBonifico"))
        versamenti.screenshot("garanzie-versamenti")
    }

    @Test
    fun noClaimsAndNoAttachmentsShowEmptyScreens() {
        // Rivendita 102, the one the member viewed last, has Tabaccheria protetta but no claim.
        RuntimeEnvironment.getApplication().getSharedPreferences("rivendita_data", Context.MODE_PRIVATE).edit()
            .putInt("LastRivenditaViewed", 102).commit()
        val main = Member.open("garanzie", rivendita = 102)
        main.guarantee(R.id.tabaccheriaprotetta).list.clickRow(3)
        val sinistri = main.waitForShown<ListaSinistriFragment>()
        Backend.waitFor { sinistri.loading?.isShowing == false }
        assertEquals(0, sinistri.list.adapter!!.itemCount)
        // An empty claims answer is not an error, so no alert is showing.
        assertTrue(latestAlert()?.isShowing != true)

        // A hand-built intent for an item with no events must end on the empty view.
        val nothing = allegati(Intent(main, AllegatiGaranziaActivity::class.java)
            .putExtra("Arg_ItemID", 999).putExtra("Arg_TipoGaranzia", TipoGaranziaAssicurativa.LOTTO)
            .putExtra("Arg_TipoAllegato", TipoAllegatoGaranzia.EVENTO))
        assertTrue(nothing.findViewById<View>(R.id.empty).isShown)
    }

    @Test
    fun aFailedLoadShowsTheError() {
        val main = Member.open("garanzie")
        val detail = main.guarantee(R.id.lotto)
        // The live API configuration is changed in place, so the original URL is restored in
        // finally even when an assertion fails. Otherwise later tests would keep hitting the
        // unreachable address.
        val api = ConfigurationManager.model.api!!["ecomaponline"]!!
        val url = api.baseURL
        api.baseURL = "http://localhost:1/"   // the server can't be reached
        try {
            detail.list.clickRow(3)
            val sinistri = main.waitForShown<ListaSinistriFragment>()
            // The failed claims load shows an alert and leaves the list empty. Dismissing it means
            // the later latestAlert() check can only pass on a new alert from the attachments
            // screen.
            Backend.waitFor { latestAlert()?.isShowing == true }
            assertEquals(0, sinistri.list.adapter!!.itemCount)
            latestAlert()!!.dismiss()

            val documenti = allegati(Intent(main, AllegatiGaranziaActivity::class.java)
                .putExtra("Arg_ItemID", 501).putExtra("Arg_TipoGaranzia", TipoGaranziaAssicurativa.LOTTO)
                .putExtra("Arg_TipoAllegato", TipoAllegatoGaranzia.DOCUMENTO))
            assertTrue(latestAlert()!!.isShowing)
            // On failure the alert is shown and the empty view stays hidden.
            assertTrue(!documenti.findViewById<View>(R.id.empty).isShown)
        } finally {
            api.baseURL = url
        }
    }

    private companion object {
        /**
         * The PDF viewer class, resolved by name once and compared by name in started() and in the
         * claims document test.
         */
        val PDF: Class<*> = Class.forName("it.zennenor.myecomap.android.common.PdfViewActivity")
    }
}
