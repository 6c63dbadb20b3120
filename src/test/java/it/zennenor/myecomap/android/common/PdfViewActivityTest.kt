/*
 * Opens PdfViewActivity the way the app does: PDF bytes written to a temp file in cacheDir, passed
 * with a display filename. The tests check loading, saving a copy through a create-document
 * picker, keeping the file across recreation, deleting it on destroy, and the toasts shown for a
 * failed save and an unreadable page. Sample PDFs are downloaded from Backend, and the controller
 * is returned so that a test can drive the lifecycle.
 */
package it.zennenor.myecomap.android.common

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import com.github.barteksc.pdfviewer.PDFView
import it.zennenor.myecomap.android.Backend
import it.zennenor.myecomap.android.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL

/** The PDF viewer as the app opens it: a temp file in cacheDir handed over with its name. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfViewActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun open(bytes: ByteArray, filename: String): Pair<ActivityController<PdfViewActivity>, File> {
        // createTempFile puts random characters between "documento" and ".pdf", so the name the
        // user sees comes from the filename extra, never from the file.
        val file = File.createTempFile("documento", ".pdf", app.cacheDir).apply { writeBytes(bytes) }
        val intent = Intent(app, PdfViewActivity::class.java).putExtra("file", file).putExtra("filename", filename)
        // The controller is returned, not the activity, so tests can later call recreate() or
        // pause/stop/destroy; setup() has already run create through resume.
        return Robolectric.buildActivity(PdfViewActivity::class.java, intent).setup() to file
    }

    private fun downloaded(name: String): ByteArray {
        Backend.start()
        // The bytes are fetched over HTTP from Backend's files/ path under the given name.
        return URL(Backend.URL + "files/" + name).readBytes()
    }

    @Test
    fun aDownloadedPdfLoadsAndShows() {
        val (controller, _) = open(downloaded("Contratto.pdf"), "Contratto.pdf")
        val activity = controller.get()
        // The downloaded contract has one page, and the absence of a toast means no load or page
        // error was reported.
        assertEquals(1, activity.findViewById<PDFView>(R.id.pdfView).pageCount)
        assertNull(ShadowToast.getLatestToast())

        val root = activity.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        // The render is only saved for viewing, and no pixel is asserted.
        File("target/pdf-view.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun saveWritesACopyWhereTheUserChoseAndClosingDeletesTheTempFile() {
        val pdf = downloaded("Fattura.pdf")
        val (controller, file) = open(pdf, "Fattura.pdf")
        val activity = controller.get()

        // The menu's save item must start a create-document picker for a result, not a plain
        // activity.
        shadowOf(activity).clickMenuItem(R.id.mybutton)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.action)
        assertEquals("application/pdf", picker.intent.type)
        // The suggested title is the filename extra, which is why it matches even though the temp
        // file has another name.
        assertEquals("Fattura.pdf", picker.intent.getStringExtra(Intent.EXTRA_TITLE))

        val chosen = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2FFattura.pdf")
        val copy = ByteArrayOutputStream()
        // registerOutputStream sends whatever the activity writes to the chosen uri into copy, so
        // the saved bytes can be compared with the download.
        shadowOf(activity.contentResolver).registerOutputStream(chosen, copy)
        // The result is delivered as if the user had picked that uri in the picker.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(chosen))
        assertArrayEquals(pdf, copy.toByteArray())

        // The temp file must be gone once the activity has been paused, stopped and destroyed.
        controller.pause().stop().destroy()
        assertFalse(file.exists())
    }

    @Test
    fun aRotationKeepsTheFileAndASaveThatFailsIsTold() {
        val pdf = downloaded("Fattura.pdf")
        val (controller, file) = open(pdf, "Fattura.pdf")
        // recreate() destroys and rebuilds the activity, as a rotation does. The file must survive
        // this and load again into the new instance.
        controller.recreate()
        val activity = controller.get()
        assertTrue(file.exists())
        assertEquals(1, activity.findViewById<PDFView>(R.id.pdfView).pageCount)

        // The copy can no longer be read: the user is told, and the screen stays.
        shadowOf(activity).clickMenuItem(R.id.mybutton)
        val picker = shadowOf(activity).nextStartedActivityForResult
        val chosen = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2FFattura.pdf")
        shadowOf(activity.contentResolver).registerOutputStream(chosen, ByteArrayOutputStream())
        file.delete()
        // The result comes after the temp file was deleted, so the copy fails while being read and
        // the save error toast is shown.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(chosen))
        assertEquals(activity.getString(R.string.pdf_save_error), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aPageThatCannotBeReadIsReportedWithItsNumber() {
        // The document structure is valid with one page, but that page's content stream is
        // declared FlateDecode while holding plain text, so only rendering the page fails.
        val broken = ("%PDF-1.4\n1 0 obj <</Type/Catalog/Pages 2 0 R>> endobj\n" +
            "2 0 obj <</Type/Pages/Kids[3 0 R]/Count 1>> endobj\n" +
            "3 0 obj <</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R>> endobj\n" +
            "4 0 obj <</Length 8/Filter/FlateDecode>>\nstream\nnot zlib\nendstream\nendobj\n" +
            "trailer <</Root 1 0 R>>\n%%EOF\n").toByteArray()
        open(broken, "Rotto.pdf")
        // Page numbers in this message count from 0, so the only page is reported as 0.
        assertEquals("Error at page: 0", ShadowToast.getTextOfLatestToast())
    }
}
