package it.zennenor.myecomap.android.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.github.barteksc.pdfviewer.PDFView

import it.zennenor.myecomap.android.R

import java.io.File
import java.io.IOException
import java.io.OutputStream

/**
 * Shows a PDF handed over as a File extra and lets the user save a copy through the system
 * document picker. The activity owns that file and deletes it when it closes.
 */
class PdfViewActivity : AppCompatActivity() {

    companion object {
        /**
         * Both request codes must stay distinct, so that onActivityResult can tell a picked PDF
         * from a chosen save destination.
         */
        private const val PDF_SELECTION_CODE = 99
        private const val PDF_CREATION_CODE = 98
    }

    private var file: File? = null
    private var filename: String? = null

    private fun checkPdfAction(intent: Intent) {
        // A missing extra, or one that is not a File, leaves file null and nothing is shown.
        file = intent.extras?.get("file") as? File
        if (file != null) {
            showPdfFromFile(file!!)
        }

        // filename is used only as the suggested title in the save dialog.
        filename = intent.getStringExtra("filename")
    }

    private fun selectPdfFromStorage() {
        Toast.makeText(this, "selectPDF", Toast.LENGTH_LONG).show()

        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "application/pdf"
        intent.addCategory(Intent.CATEGORY_OPENABLE)

        startActivityForResult(Intent.createChooser(intent, "Select PDF"), PDF_SELECTION_CODE)
    }

    private fun showPdfFromAssets(pdfName: String?) {

        val pdfView = findViewById<PDFView>(R.id.pdfView)
        pdfView.fromAsset(pdfName)
            .scrollHandle(null)
            .defaultPage(0)
            .onPageError { page, t -> Toast.makeText(this, "Error at page: $page", Toast.LENGTH_LONG).show() }
            .load()
    }

    private fun showPdfFromUri(uri: Uri?) {
        val pdfView = findViewById<PDFView>(R.id.pdfView)

        pdfView.fromUri(uri)
            .defaultPage(0)
            .spacing(10)
            .load()
    }

    fun showPdfFromFile(file: File) {

        val pdfView = findViewById<PDFView>(R.id.pdfView)
        pdfView.fromFile(file)
            .scrollHandle(null)
            .enableSwipe(true)
            .swipeHorizontal(false)
            .enableDoubletap(true)
            .defaultPage(0)
            .onPageError { page, t -> Toast.makeText(this, "Error at page: $page", Toast.LENGTH_LONG).show() }
            .load()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == PDF_SELECTION_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                showPdfFromUri(data.data) //the uri with the location of the file
            }
        }

        // The user chose a destination, so the current file's bytes are copied there. A null
        // stream from the resolver is a failure too, and the user is told of any failure.
        if (requestCode == PDF_CREATION_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val uri = data.data
                if (uri != null) {
                    try {
                        val out: OutputStream? = contentResolver.openOutputStream(uri)
                        // use closes the stream even when the write throws.
                        out?.use { it.write(file!!.readBytes()) }
                            ?: throw IOException("could not open $uri")
                    } catch (e: IOException) {
                        Toast.makeText(this, R.string.pdf_save_error, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pdf_view)

        val actionBar = supportActionBar

        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false);
        }

        checkPdfAction(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_pdf_menu, menu)

        return super.onCreateOptionsMenu(menu)
    }


    override fun onDestroy() {
        super.onDestroy()

        // The file is deleted here, so callers must pass a file they no longer need once this
        // screen closes. A recreation (e.g. a rotation) keeps it for the new instance.
        if (file != null && !isChangingConfigurations) {
            file?.delete()
        }
        file = null
        filename = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only this item is handled; every other id goes straight to super.
            R.id.mybutton -> {
                saveOnStorage()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun saveOnStorage() {
        // The result of this picker comes back to onActivityResult under PDF_CREATION_CODE.
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
            .setType("application/pdf")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_TITLE, filename)

        startActivityForResult(intent, PDF_CREATION_CODE)
    }


}
