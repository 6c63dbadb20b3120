/*
 * Loads one list through CommonViewModel.getRows, and on a button tap downloads one PDF through
 * downloadDocumento and opens it. Two LiveData streams answer: rows fills the adapter and the
 * empty label, while download is matched against currentlyDownloading before the bytes are written
 * to a cache file handed to PdfViewActivity. items keeps the last list so a tapped position can be
 * turned back into its DocumentoSinistro. Each request raises a progress dialog that the matching
 * observer dismisses.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.showProgressDialog
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.Constants
import it.zennenor.myecomap.android.common.PdfViewActivity
import it.zennenor.myecomap.android.model.DocumentoSinistro
import it.zennenor.myecomap.android.model.Previdenza_VersamentiDaPraticaResponse
import it.zennenor.myecomap.android.model.SinistriLotto_Documenti_idSinistroResponse
import it.zennenor.myecomap.android.model.SinistriLotto_StatoStorico_idSinistro_CodiceFiscaleResponse
import it.zennenor.myecomap.android.model.SinistriTProtetta_Documenti_idSinistro_CodiceFiscaleResponse
import it.zennenor.myecomap.android.model.SinistriTProtetta_StatoStorico_idSinistro_CodiceFiscaleResponse
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.zennenor.myecomap.android.sections.garanzie.DettaglioGaranziaFragment.TipoGaranziaAssicurativa
import java.io.File

/**
 * The attachments of one guarantee item, from the extras ListaSinistriFragment and
 * ListaAssistitiFragment set (Arg_ItemID, Arg_TipoGaranzia, Arg_TipoAllegato): a claim's events or
 * documents (Tabaccheria protetta, Lotto), or a pension plan's payments (Previdenza
 * complementare). A document's button downloads its PDF and opens it in PdfViewActivity.
 */
class AllegatiGaranziaActivity : AppCompatActivity(), AllegatiGaranziaAdapter.ItemClickListener {

    enum class TipoAllegatoGaranzia { DOCUMENTO, EVENTO, VERSAMENTO }

    private lateinit var viewModel: CommonViewModel
    private lateinit var adapter: AllegatiGaranziaAdapter
    private lateinit var empty: TextView
    private var items: List<Any>? = null
    private var loading: AlertDialog? = null
    private var currentlyDownloading: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allegatigaranzia)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Without the extra, 0 is sent as the id.
        val itemId = intent.getIntExtra(Constants.ARG_ITEM_ID, 0)
        // as? leaves the kind null when the extra is missing or of another type; load then finds
        // no matching pair and shows the empty label.
        @Suppress("DEPRECATION")
        val tipoGaranzia = intent.getSerializableExtra(Constants.ARG_TIPO_GARANZIA) as? TipoGaranziaAssicurativa
        @Suppress("DEPRECATION")
        val tipoAllegato = intent.getSerializableExtra(Constants.ARG_TIPO_ALLEGATO) as? TipoAllegatoGaranzia
        // Any kind other than EVENTO or VERSAMENTO, null included, is titled as documents.
        title = getString(when (tipoAllegato) {
            TipoAllegatoGaranzia.EVENTO -> R.string.eventi
            TipoAllegatoGaranzia.VERSAMENTO -> R.string.allegati_versamenti
            else -> R.string.documenti
        })

        empty = findViewById(R.id.empty)
        adapter = AllegatiGaranziaAdapter(this)
        adapter.setClickListener(this)
        findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(this@AllegatiGaranziaActivity)
            adapter = this@AllegatiGaranziaActivity.adapter
        }

        viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        // Every rows reply dismisses the dialog first, error or not, so it never stays up over a
        // failed load.
        viewModel.rows.observe(this) { result ->
            loading?.dismiss()
            if (result.error != null) {
                showError(result.error)
            } else {
                // A success that is not a list leaves items null, which shows the empty label like
                // an empty list does; null entries are dropped.
                items = (result.success as? List<*>)?.filterNotNull()
                adapter.setItems(items)
                empty.visibility = if (items.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
        }
        viewModel.download.observe(this) { result ->
            val name = result.parameters?.get("DocumentName") as? String
            // Only the document last asked for is handled.
            if (name == null || name != currentlyDownloading) return@observe
            // Cleared before handling, so a later reply with the same name is ignored unless that
            // document is asked for again.
            loading?.dismiss()
            currentlyDownloading = null
            val data = result.success
            // An empty or missing payload counts as a failure, and the message falls back to
            // error_while_loading when the reply carries no error.
            if (!data.isNullOrEmpty()) {
                // Each download gets a new temporary file in cacheDir, named from the allegato
                // prefix plus generated characters.
                val file = File.createTempFile("allegato", "pdf", cacheDir)
                file.writeBytes(Base64.decode(data, Base64.DEFAULT))
                startActivity(Intent(this, PdfViewActivity::class.java).apply {
                    putExtra("file", file)
                    // Only the text after the last backslash is shown, e.g. a DocumentName of
                    // Docs\x.pdf gives x.pdf; a name without backslashes is kept whole.
                    putExtra("filename", name.split("\\").last())
                })
            } else {
                showError(result.error ?: R.string.error_while_loading)
            }
        }

        load(itemId, tipoGaranzia, tipoAllegato)
    }

    /** Asks the attachments of the item: the action and parser follow the guarantee and the kind. */
    private fun load(itemId: Int, tipoGaranzia: TipoGaranziaAssicurativa?, tipoAllegato: TipoAllegatoGaranzia?) {
        // Null when no Utente is in the session; the null is still put into the claim parameters.
        val codiceFiscale = (SessionData.get("SD_UtenteLoggato") as? Utente)?.codiceFiscaleLogin
        val claim = mapOf("idSinistro" to itemId, "CodiceFiscale" to codiceFiscale)
        // Pairs are compared by equality, so only these five combinations send a request, e.g.
        // LOTTO with VERSAMENTO falls to null. Lotto documents need only idSinistro, and pension
        // payments are keyed by idPratica instead of a claim.
        val request: Triple<String, Class<*>, Map<String, Any?>>? = when (tipoGaranzia to tipoAllegato) {
            TipoGaranziaAssicurativa.TABACCHERIA_PROTETTA to TipoAllegatoGaranzia.EVENTO ->
                Triple("tabaccheriaProtetta_SinistroEventi", SinistriTProtetta_StatoStorico_idSinistro_CodiceFiscaleResponse::class.java, claim)
            TipoGaranziaAssicurativa.TABACCHERIA_PROTETTA to TipoAllegatoGaranzia.DOCUMENTO ->
                Triple("tabaccheriaProtetta_SinistroDocumenti", SinistriTProtetta_Documenti_idSinistro_CodiceFiscaleResponse::class.java, claim)
            TipoGaranziaAssicurativa.LOTTO to TipoAllegatoGaranzia.EVENTO ->
                Triple("lotto_SinistroEventi", SinistriLotto_StatoStorico_idSinistro_CodiceFiscaleResponse::class.java, claim)
            TipoGaranziaAssicurativa.LOTTO to TipoAllegatoGaranzia.DOCUMENTO ->
                Triple("lotto_SinistroDocumenti", SinistriLotto_Documenti_idSinistroResponse::class.java, mapOf("idSinistro" to itemId))
            TipoGaranziaAssicurativa.PREVIDENZA_COMPLEMENTARE to TipoAllegatoGaranzia.VERSAMENTO ->
                Triple("previdenza_Versamenti", Previdenza_VersamentiDaPraticaResponse::class.java, mapOf("idPratica" to itemId))
            else -> null
        }
        // An unknown combination shows the empty label at once and raises no dialog, since no
        // reply would come to dismiss it.
        if (request == null) {
            empty.visibility = View.VISIBLE
            return
        }
        // Assigned before the request so the rows observer finds this dialog to dismiss.
        loading = showProgressDialog(this)
        viewModel.getRows(request.first, request.second, request.third)
    }

    override fun onButtonClick(view: View, position: Int) {
        // Only DocumentoSinistro rows can download; events, payments and documents with an empty
        // pdf ignore the tap.
        val pdf = (items?.getOrNull(position) as? DocumentoSinistro)?.pdf
        if (pdf.isNullOrEmpty()) return
        // Remembered so the download observer can tell this reply from an earlier one; a second
        // tap replaces it, and the first document's reply is then ignored.
        currentlyDownloading = pdf
        loading = showProgressDialog(this, true)
        viewModel.downloadDocumento(pdf)
    }

    private fun showError(error: Any) {
        // String errors are shown as given, Int ones are read as string resources, and anything
        // else gets the generic message.
        val message = when (error) {
            is String -> error
            is Int -> getString(error)
            else -> getString(R.string.error_while_loading)
        }
        AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok) { _, _ -> }.show()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.detachObservers()
    }
}
