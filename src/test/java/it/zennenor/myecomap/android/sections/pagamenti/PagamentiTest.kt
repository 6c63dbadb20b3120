/*
 * Drives the payments section under Robolectric in the Italian locale. Each test opens the main
 * screen on the payments hub and taps one of its rows: row 0 opens ScadenzeFragment, 1
 * BollettiniFragment, 2 FattureFragment and 3 NoteDiCreditoFragment. It then checks the list that
 * comes up, its header, its expandable rows and the PDF a row starts. The private extensions all
 * read state from the fragment or activity they extend: one taps the hub, one waits for a loaded
 * list, one reads the header and one takes the started activity. Some tests change session values
 * or the shared API base URL in place, and the URL is put back in a finally block.
 */
package it.zennenor.myecomap.android.sections.pagamenti

import android.app.AlertDialog as PlatformAlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.configuration.ConfigurationManager
import it.zennenor.myecomap.android.Backend
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Servizio
import it.zennenor.myecomap.android.sections.Member
import it.zennenor.myecomap.android.sections.clickRow
import it.zennenor.myecomap.android.sections.latestAlert
import it.zennenor.myecomap.android.sections.row
import it.zennenor.myecomap.android.sections.screenshot
import it.zennenor.myecomap.android.sections.texts
import it.zennenor.myecomap.android.sections.waitForShown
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
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** J2-J5: the payments tab against the stand-in, as a member reaches each list from the hub. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "it-rIT")
class PagamentiTest {

    /**
     * Waits for PagamentiFragment to be the shown fragment, then taps the row at this adapter
     * position in its list.
     */
    private fun MainActivity.hubRow(position: Int) = waitForShown<PagamentiFragment>().requireView().findViewById<RecyclerView>(R.id.list).clickRow(position)

    private fun ListaPagamentiFragment.loaded(): RecyclerView {
        // All three conditions must hold together. The loading dialog must not be showing, and a
        // null dialog also passes because `!= true` accepts null. The swipe refresh must have
        // stopped, and at least one row must be bound. An empty list never meets this, so the
        // empty-list tests wait on the dialog alone.
        Backend.waitFor { loading?.isShowing != true && !swipeContainer.isRefreshing && list.adapter!!.itemCount > 0 }
        return list
    }

    /**
     * Header text of the list; with documents it names the shown year, without them it keeps the
     * section item's title.
     */
    private fun ListaPagamentiFragment.title() = requireView().findViewById<android.widget.TextView>(R.id.section_item_title).text.toString()

    /** The PDF the list opened: PdfViewActivity with the decoded file and the document's name. */
    private fun MainActivity.openedPdf(): Pair<File, String> {
        // The activity start follows the download, so the test first waits for an intent to be
        // queued. nextStartedActivity then takes it off the queue, which is why a later call can
        // return null.
        Backend.waitFor { shadowOf(this).peekNextStartedActivity() != null }
        val intent = shadowOf(this).nextStartedActivity
        assertEquals("it.zennenor.myecomap.android.common.PdfViewActivity", intent.component!!.className)
        // The file extra is read through the untyped Bundle.get, deprecated on newer platform
        // levels, and cast to File.
        @Suppress("DEPRECATION") val file = intent.extras!!.get("file") as File
        return file to intent.getStringExtra("filename")!!
    }

    @Test
    fun scadenzeListTheDashboardServicesThatFallDue() {
        val main = Member.open("pagamenti")
        main.hubRow(0)
        val scadenze = main.waitForShown<ScadenzeFragment>()
        assertEquals("Le tue scadenze", scadenze.requireView().findViewById<android.widget.TextView>(R.id.section_item_title).text.toString())
        // Of the dashboard rows only the one with a due date (2025-06-30) is listed, with a long date.
        assertEquals(1, scadenze.list.adapter!!.itemCount)
        // texts() returns the row's texts in view order: the description, then the long date.
        val texts = scadenze.list.row(0).texts()
        assertEquals("Quota servizi 2024", texts[0])
        assertTrue(texts[1], texts[1].endsWith("giugno 2025"))

        // The dashboard is updated: the row now shows a service with no due date, and no date.
        SessionData.set("SD_Dashboard", listOf(Servizio(descrizione = "Quota servizi 2025")))
        // The list follows the session value, so the check waits until row 0 carries the new
        // description.
        Backend.waitFor { scadenze.list.row(0).texts()[0] == "Quota servizi 2025" }
        // The row's texts are exactly the description: with no due date no date text is filled.
        assertEquals(listOf("Quota servizi 2025"), scadenze.list.row(0).texts())
    }

    @Test
    fun bollettiniOfTheLatestYearExpandToTheirInstallmentsWhoseDocumentOpens() {
        val main = Member.open("pagamenti")
        main.hubRow(1)
        val bollettini = main.waitForShown<BollettiniFragment>()
        // loaded also returns the RecyclerView, used below for the row checks.
        val list = bollettini.loaded()
        assertEquals("Bollettini del 2024", bollettini.title())
        // 2024 lists idPremio 5001 and 5002, whose year is "2023/2024".
        assertEquals(2, list.adapter!!.itemCount)
        // Row texts are the status and then the type; the first row is the one still being paid.
        assertEquals(listOf("In corso di pagamento", "Premio"), list.row(0).texts())

        list.clickRow(0)
        // The row is asked again each time: a change may bind it to another holder.
        Backend.waitFor { list.row(0).findViewById<LinearLayout>(R.id.stack).childCount == 2 }
        // The stack and the amount are read after the wait, again through row(0), for the same
        // reason.
        val stack = list.row(0).findViewById<LinearLayout>(R.id.stack)
        val summary = list.row(0).findViewById<android.widget.TextView>(R.id.amount).text.toString()
        // The expanded summary shows both figures in Italian format with a decimal comma, 300,00
        // and 150,00; the message prints the whole text on failure.
        assertTrue(summary, summary.contains("300,00") && summary.contains("150,00"))
        // The second child of the installment stack shows "2" as its second text.
        assertEquals("2", stack.getChildAt(1).texts()[1])
        main.screenshot("pagamenti-bollettini")

        // The first installment's download button fetches its PDF, and the list then starts
        // PdfViewActivity with it.
        stack.getChildAt(0).findViewById<Button>(R.id.download_button).performClick()
        val (file, name) = main.openedPdf()
        assertEquals("B_5001_1.pdf", name)
        // The saved file begins with the PDF header, so the bytes written are a PDF document.
        assertTrue(file.readText().startsWith("%PDF"))
    }

    @Test
    fun theYearFilterListsTheBollettiniOfThePickedYear() {
        val main = Member.open("pagamenti")
        main.hubRow(1)
        val bollettini = main.waitForShown<BollettiniFragment>()
        bollettini.loaded()
        // The year filter is the first child of the header's right container; clicking it opens a
        // platform AlertDialog holding a NumberPicker.
        bollettini.requireView().findViewById<ConstraintLayout>(R.id.right_container).getChildAt(0).performClick()
        val dialog = ShadowDialog.getLatestDialog() as PlatformAlertDialog
        // Searches the dialog's view tree depth-first and returns the first NumberPicker, since
        // the picker sits inside nested layouts rather than at a fixed child index.
        fun ViewGroup.picker(): NumberPicker? = (0 until childCount).firstNotNullOfOrNull { getChildAt(it).let { c -> c as? NumberPicker ?: (c as? ViewGroup)?.picker() } }
        val picker = (dialog.window!!.decorView as ViewGroup).picker()!!
        // The picker spans only the years that have documents, earliest as minimum and latest as
        // maximum.
        assertEquals(2023, picker.minValue)
        assertEquals(2024, picker.maxValue)
        picker.value = 2023
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A wait whose condition already holds is used before the assertions, so that the reload
        // started by the positive button has its chance to finish.
        Backend.waitFor { true }
        assertEquals("Bollettini del 2023", bollettini.title())
        // The earlier year's first row is already paid.
        assertEquals(listOf("Pagato", "Premio"), bollettini.list.row(0).texts())
    }

    @Test
    fun fattureExpandToTheirTotalAndOpenTheLetter() {
        val main = Member.open("pagamenti")
        main.hubRow(2)
        val fatture = main.waitForShown<FattureFragment>()
        val list = fatture.loaded()
        assertEquals("Fatture del 2024", fatture.title())
        assertEquals(1, list.adapter!!.itemCount)
        // Invoice rows show the document number, then the description.
        assertEquals(listOf("N. FT 2024/118", "Quota servizi"), list.row(0).texts())

        list.clickRow(0)
        val row = list.row(0)
        // The expanded row has a total line with 183,00; on failure the message prints all the
        // row's texts.
        assertTrue(row.texts().toString(), row.texts().any { it.startsWith("Totale") && it.contains("183,00") })
        assertTrue(row.findViewById<Button>(R.id.download_button).isEnabled)
        // The communication button opens the letter, not the invoice, as the returned file name
        // shows.
        row.findViewById<Button>(R.id.comunicazione_button).performClick()
        assertEquals("L_2024_118.pdf", main.openedPdf().second)
    }

    @Test
    fun noteDiCreditoListTheCreditNotesWithoutALetter() {
        val main = Member.open("pagamenti")
        main.hubRow(3)
        val note = main.waitForShown<NoteDiCreditoFragment>()
        val list = note.loaded()
        assertEquals("Note di credito del 2024", note.title())
        assertEquals(listOf("N. NC 2024/7", "Storno parziale"), list.row(0).texts())
        list.clickRow(0)
        // No PDF_Lettera: the letter button is disabled, the document's is not.
        assertFalse(list.row(0).findViewById<Button>(R.id.comunicazione_button).isEnabled)
        list.row(0).findViewById<Button>(R.id.download_button).performClick()
        assertEquals("NC_2024_7.pdf", main.openedPdf().second)
    }

    @Test
    fun documentsWithoutAYearOrADateAreLeftOut() {
        // Luigi has one bollettino without a year and one invoice without a date.
        val main = Member.open("pagamenti", "VRSNPI70P61S160M", "password2", 201)
        main.hubRow(1)
        // One bollettino is left: the one without a year is dropped before listing.
        assertEquals(1, main.waitForShown<BollettiniFragment>().loaded().adapter!!.itemCount)
        // Back to the hub first, since hubRow waits for PagamentiFragment to be the shown
        // fragment.
        main.onBackPressed()
        main.hubRow(2)
        val fatture = main.waitForShown<FattureFragment>().loaded()
        assertEquals(1, fatture.adapter!!.itemCount)
        // The invoice kept is the dated one.
        assertEquals(listOf("N. FT 2024/119", "Quota servizi"), fatture.row(0).texts())
    }

    @Test
    fun withoutARivenditaTheListAsksNothingAndEndsTheLoad() {
        val main = Member.open("pagamenti")
        // The current rivendita is removed after the main screen opens but before the hub row is
        // tapped, so the list starts without it.
        SessionData.remove("SD_CurrentRivendita")
        main.hubRow(1)
        val bollettini = main.waitForShown<BollettiniFragment>()
        // Only the dialog is awaited, because loaded would also wait for rows. The dialog must
        // exist and be hidden, since a null dialog does not equal false.
        Backend.waitFor { bollettini.loading?.isShowing == false }
        assertEquals(0, bollettini.list.adapter!!.itemCount)
    }

    @Test
    fun aMemberWithoutDocumentsGetsEmptyListsAndNoYearPicker() {
        val main = Member.open("pagamenti", "VRSNPI70P61S160M", "password2", 201)
        main.hubRow(3)
        // His one credit note has no date: it is left out.
        val note = main.waitForShown<NoteDiCreditoFragment>()
        Backend.waitFor { note.loading?.isShowing == false }
        assertEquals(0, note.list.adapter!!.itemCount)
        // The title stays the section item's, and the dimmed filter opens nothing.
        assertEquals("Note di credito", note.title())
        val filter = note.requireView().findViewById<ConstraintLayout>(R.id.right_container).getChildAt(0)
        // Half alpha marks the filter as dimmed when there is no year to pick.
        assertEquals(0.5f, filter.alpha)
        // The latest dialog is taken before the click and compared by identity, since dialogs from
        // earlier steps stay recorded.
        val before = ShadowDialog.getLatestDialog()
        filter.performClick()
        assertTrue(ShadowDialog.getLatestDialog() === before)

        main.onBackPressed()
        main.hubRow(0)
        // Luigi's dashboard has no service with a due date.
        assertEquals(0, main.waitForShown<ScadenzeFragment>().list.adapter!!.itemCount)
    }

    @Test
    fun aFailedDownloadShowsTheErrorAndOpensNothing() {
        val main = Member.open("pagamenti")
        main.hubRow(2)
        val list = main.waitForShown<FattureFragment>().loaded()
        list.clickRow(0)
        // The ecomaponline API entry is shared configuration; its base URL is changed in place and
        // restored below.
        val api = ConfigurationManager.model.api!!["ecomaponline"]!!
        val url = api.baseURL
        api.baseURL = "http://localhost:1/"   // the server can't be reached
        // The finally block restores the URL even when the wait fails, so later tests in the same
        // process still reach the server.
        try {
            list.row(0).findViewById<Button>(R.id.download_button).performClick()
            Backend.waitFor { latestAlert()?.isShowing == true }
        } finally {
            api.baseURL = url
        }
        // Only a non-empty message is required, as the error text comes from the failed
        // connection.
        assertTrue(latestAlert()!!.findViewById<android.widget.TextView>(android.R.id.message)!!.text.isNotEmpty())
        // No activity was queued at all, so PdfViewActivity was not opened.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
