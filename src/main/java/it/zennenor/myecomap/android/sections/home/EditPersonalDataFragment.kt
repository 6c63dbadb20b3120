/*
 * Builds and saves one profile form inside the list layout, the form chosen by tipoProfilo: holder
 * data, shop data, password, billing code, privacy consents, bank accounts or a new account. Each
 * fillWith method reads cached objects from SessionData. When they are missing, it shows a
 * progress dialog and calls viewModel.getRows. The rows observer set up in onActivityCreated
 * stores the answer and calls the fillWith method again. saveEditableData validates the
 * editableFields pairs and sends one request per form, while privacy switches go out one consent
 * per request from privacyModificationsQueue. A SessionData observer refills the holder and
 * privacy forms while the fragment is resumed.
 */
package it.zennenor.myecomap.android.sections.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment

import com.google.android.material.switchmaterial.SwitchMaterial

import it.zennenor.myecomap.android.ImpostazioniPrivacyActivity
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.Constants
import it.zennenor.myecomap.android.model.AllineaLoginResponse
import it.zennenor.myecomap.android.model.Consensi_AggiornaConsensiTabaccaioResponse
import it.zennenor.myecomap.android.model.Consensi_ElencoConsensiTabaccaioResponse
import it.zennenor.myecomap.android.model.Consenso
import it.zennenor.myecomap.android.model.DatiRivendita
import it.zennenor.myecomap.android.model.DatiRivendita_idRivenditaResponse
import it.zennenor.myecomap.android.model.DatiTitolare
import it.zennenor.myecomap.android.model.DatiTitolare_idRivenditaCodiceFiscaleResponse
import it.zennenor.myecomap.android.model.IBAN_CancellaResponse
import it.zennenor.myecomap.android.model.IBAN_ListaResponse
import it.zennenor.myecomap.android.model.IBAN_NuovoResponse
import it.zennenor.myecomap.android.model.IBAN_PrimarioResponse
import it.zennenor.myecomap.android.model.Iban
import it.zennenor.myecomap.android.model.InvioSMSResponse
import it.zennenor.myecomap.android.model.Profilo_AggiornaPersonaleResponse
import it.zennenor.myecomap.android.model.Profilo_AggiornaRivenditaResponse
import it.zennenor.myecomap.android.model.Profilo_CodiceDestinatarioResponse
import it.zennenor.myecomap.android.model.ResultRows
import it.zennenor.myecomap.android.model.Rivendita
import it.zennenor.myecomap.android.model.Servizio
import it.zennenor.myecomap.android.model.Utente
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.norrezo.android.appengine.library.apiclient.APIClient
import it.norrezo.android.appengine.library.common.Quadruple
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import it.norrezo.android.appengine.library.common.addTopInset
import it.norrezo.android.appengine.library.common.fixTimeZone
import it.norrezo.android.appengine.library.common.showCompletedDialog
import it.norrezo.android.appengine.library.common.showProgressDialog
import it.norrezo.android.appengine.library.configuration.SectionManager
import it.norrezo.android.appengine.library.configuration.md5

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

/**
 * Open so it can be subclassed. Whoever shows it must set tipoProfilo, because saveEditableData,
 * createNewTicket and every branch of the rows observer do nothing for a null or unmatched type.
 * viewModel may also be set from outside: onActivityCreated only creates one when it is still
 * null.
 */
open class EditPersonalDataFragment : Fragment() {
    /**
     * Assigned in onCreateView from R.id.root. Like the lateinit views below, reading it before
     * onCreateView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var rootLayout: ConstraintLayout
    /**
     * Container that every fillWith method clears with removeAllViews and refills, so only one
     * form is on screen at a time. highlightTextField relies on each inflated row keeping the
     * EditText's parent and grandparent from the row layout.
     */
    lateinit var list: LinearLayout
    lateinit var title: TextView
    lateinit var description: TextView
    lateinit var icon: ImageView
    lateinit var addItem: Button
    
    
    /**
     * True once a highlighted field has taken focus in the current validation pass. This way only
     * the first invalid field requests focus and gets the clearing TextWatcher. saveEditableData
     * and hideKeyboard reset it to false.
     */
    private var firstResponderAlreadySet = false
    /**
     * Privacy consents still to send, stored as consent type and switch. savePrivacySettings
     * always sends the last entry and the aggiornaConsensi branch removes it after success, so
     * entries go out from the end of the list towards the start. Stays null until
     * fillWithPrivacyData or privacySwitchValueChanged creates it.
     */
    private var privacyModificationsQueue: MutableList<Pair<Int, SwitchMaterial>>? = null
    /**
     * Save button of the privacy form, kept so its enabled state and colour can follow
     * privacyModificationsQueue. It is enabled only while the queue has entries.
     */
    private var privacySaveButton: Button? = null
    /**
     * Progress dialog of the request in flight. Each response branch dismisses it and sets it back
     * to null. savePrivacySettings only creates one when none is showing, so a chain of consent
     * updates keeps a single dialog.
     */
    var loading: androidx.appcompat.app.AlertDialog? = null
    /**
     * Pairs a request parameter name with its input. The first value is used as the key in the
     * data map sent by saveEditableData and also picks the validation rule there, so a renamed key
     * changes both. Each form that has inputs rebuilds it empty.
     */
    private var editableFields: MutableList<Pair<String, EditText>>? = null
    /**
     * One entry per tracked privacy switch: consent type, switch, checked state when built or last
     * successfully saved, and the attivo value of the matching Servizio. The third value is
     * updated after each successful aggiornaConsensi, and it is the baseline
     * privacySwitchValueChanged compares against.
     */
    private var privacyEditableFields: MutableList<Quadruple<Int, SwitchMaterial, Boolean, Int>>? = null

    /* data */
    var tipoProfilo: TipoProfilo? = null
    /**
     * Servizio entries from SD_Dashboard whose tipo is 90, set before the consents are requested.
     * Together with consensi it decides whether fillWithPrivacyData builds the form or loads data.
     */
    private var privacyData: List<Servizio>? = null
    /**
     * Consents from the elencoConsensi response, matched to privacyData by titolo. It stays null
     * when the response is not a list, and then the form is not built.
     */
    private var consensi: List<Consenso>? = null
    /**
     * IBAN list from the elencoIban response. While it is null, fillWithBancaData requests it
     * instead of drawing rows.
     */
    private var ibanData: List<Iban>? = null
    /**
     * Source of every request. Its rows LiveData is observed in onActivityCreated and its
     * observers are detached in onDestroy.
     */
    var viewModel: CommonViewModel? = null

    /**
     * True between onResume and onPause. The SessionData observer only refills forms while it is
     * true, so cache updates that arrive while the fragment is paused do not rebuild the form.
     */
    var isFocused: Boolean = false
    /**
     * Single SessionData observer created in onActivityCreated for SD_Dashboard, SD_DatiTitolare
     * and SD_UtenteLoggato. Creating it only when null keeps it from being registered twice.
     * onDestroy removes it and clears the field.
     */
    var sessionDataObserver: SessionDataKeyObserver? = null

    /**
     * Checks an IBAN by the ISO 13616 mod-97 rule: only digits and upper-case letters, 15 to 34
     * characters, and a remainder of 1. saveEditableData calls it only for text starting with IT.
     */
    fun isValidIban(iban: String): Boolean {
        // Rejects lower-case letters, spaces and any other character before the length check. An
        // IBAN typed with spaces or in lower case therefore fails here.
        if (!Pattern.compile("^[0-9A-Z]*$").matcher(iban).matches()) {
            return false
        }
        val newIbanStringTrimmed = iban.trim { it <= ' ' }
        // Lengths outside 15..34 return false without computing a checksum. An empty string
        // matches the pattern above but fails here.
        if (newIbanStringTrimmed.length >= 15 && newIbanStringTrimmed.length <= 34) {
            // Moves the first four characters (country code and check digits) to the end, as the
            // mod-97 rule requires. For example, "ABCD1234" becomes "1234ABCD".
            val newIbanString = newIbanStringTrimmed.substring(4) + newIbanStringTrimmed.substring(0, 4)
            var checksum = 0
            // Each character is read in base 36 and folded into the mod-97 check
            for (charCode in newIbanString.toCharArray().map { it.toInt() }) {
                // Base 36 maps '0'..'9' to 0..9 and 'A'..'Z' to 10..35, so a letter contributes
                // two decimal digits and a digit contributes one.
                val currentDigit = Integer.parseInt(charCode.toChar().toString(), 36)
                // Multiplying by 100 or 10 appends the value's decimal digits to the running
                // number, and % 97 keeps it small. For "A1": A gives (0*100+10)%97 = 10, then 1
                // gives (10*10+1)%97 = 4.
                checksum = ((if (currentDigit >= 10) 100 else 10) * checksum + currentDigit) % 97
            }
            // Only a remainder of exactly 1 accepts the IBAN.
            return checksum == 1
        }
        return false
    }
    
    /**
     * Builds the shop form from SD_DatiRivendita. Read-only rows are drawn in light grey, followed
     * by Telefono1, Telefono2 and FAX as editable phone fields, then the save and ticket buttons.
     * It needs a logged-in user. Without cached shop data it requests datiRivendita for the
     * current shop, and the observer stores the answer and calls this method again.
     */
    @SuppressLint("InflateParams")
    internal fun fillWithRivenditaData() {
        val dUtenteLoggato = SessionData.get("SD_UtenteLoggato") as? Utente
        var dRivenditaLoggata = SessionData.get("SD_CurrentRivendita") as? Rivendita
        if (dUtenteLoggato != null) {
            var dDatiRivendita = SessionData.get("SD_DatiRivendita") as? DatiRivendita
            if (dDatiRivendita != null) {
                // Reset before the rows are added, so a rebuild never keeps EditTexts from an
                // earlier form in the list that saveEditableData reads.
                editableFields = mutableListOf()
                list.removeAllViews()
                // Inflated with a null parent, which the InflateParams suppression covers. The row
                // takes its layout parameters from list.addView.
                var inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                var titleTextView: TextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.rivendita_numero)
                val fieldTextView: EditText = inflatedView.findViewById(R.id.field)
                fieldTextView.setText(dDatiRivendita.rivendita)
                // Read-only rows are only greyed and are never added to editableFields, so nothing
                // typed in them is ever sent.
                fieldTextView.setTextColor(Color.LTGRAY)
                list.addView(inflatedView)
                inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                titleTextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.ricevitoria_numero)
                val ricevitoriaField: EditText = inflatedView.findViewById(R.id.field)
                ricevitoriaField.setText(dDatiRivendita.ricevitoria)
                ricevitoriaField.setTextColor(Color.LTGRAY)
                list.addView(inflatedView)
                inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                titleTextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.indirizzo)
                val indirizzoField: EditText = inflatedView.findViewById(R.id.field)
                indirizzoField.setText(dDatiRivendita.indirizzo)
                indirizzoField.setTextColor(Color.LTGRAY)
                list.addView(inflatedView)
                inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                titleTextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.cap)
                val capField: EditText = inflatedView.findViewById(R.id.field)
                capField.setText(dDatiRivendita.cap)
                capField.setTextColor(Color.LTGRAY)
                list.addView(inflatedView)
                inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                titleTextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.comune)
                val comuneField: EditText = inflatedView.findViewById(R.id.field)
                comuneField.setText(dDatiRivendita.comune)
                comuneField.setTextColor(Color.LTGRAY)
                list.addView(inflatedView)
                inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                titleTextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.telefono_principale)
                val readOnlyTelefono1Field: EditText = inflatedView.findViewById(R.id.field)
                readOnlyTelefono1Field.setText(dDatiRivendita.telefono1)
                readOnlyTelefono1Field.setTextColor(Color.LTGRAY)
                list.addView(inflatedView)
                inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                titleTextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.telefono_principale)
                // Editable copy of the main phone, registered under Telefono1. saveEditableData
                // treats this key as required and digits-only.
                val telefono1Field: EditText = inflatedView.findViewById(R.id.field)
                telefono1Field.setText(dDatiRivendita.telefono1)
                telefono1Field.setHint(this.getString(R.string.hint_numero))
                telefono1Field.setTextColor(Color.BLACK)
                telefono1Field.setEnabled(true)
                telefono1Field.setInputType(InputType.TYPE_CLASS_PHONE)
                list.addView(inflatedView)
                editableFields?.add("Telefono1" to telefono1Field)
                inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                titleTextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.telefono_secondario)
                val telefono2Field: EditText = inflatedView.findViewById(R.id.field)
                telefono2Field.setText(dDatiRivendita.telefono2)
                telefono2Field.setHint(this.getString(R.string.hint_numero))
                telefono2Field.setTextColor(Color.BLACK)
                telefono2Field.setEnabled(true)
                telefono2Field.setInputType(InputType.TYPE_CLASS_PHONE)
                list.addView(inflatedView)
                // Telefono2 is optional: when left blank it is sent as "0" rather than as an empty
                // string.
                editableFields?.add("Telefono2" to telefono2Field)
                inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                titleTextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.fax)
                val faxField: EditText = inflatedView.findViewById(R.id.field)
                faxField.setText(dDatiRivendita.fax)
                faxField.setHint(this.getString(R.string.hint_numero))
                faxField.setTextColor(Color.BLACK)
                faxField.setEnabled(true)
                faxField.setInputType(InputType.TYPE_CLASS_PHONE)
                list.addView(inflatedView)
                // FAX is optional and is sent as an empty string when blank. Non-blank text is
                // sent without any digit check.
                editableFields?.add("FAX" to faxField)
                // cell_editdata_buttons holds both the save and the ticket button, unlike
                // cell_editdata_button, which the password and billing forms use.
                inflatedView = layoutInflater.inflate(R.layout.cell_editdata_buttons, null)
                val button: Button = inflatedView.findViewById(R.id.save_button)
                button.setOnClickListener(View.OnClickListener { this.saveEditableData() })
                val ticketButton: Button = inflatedView.findViewById(R.id.ticket_button)
                ticketButton.setOnClickListener(View.OnClickListener { this.createNewTicket() })

                list.addView(inflatedView)
            } else if (!APIClient.isPerformingAction("datiRivendita") && dRivenditaLoggata?.idRivendita != null) {
                this.loading = showProgressDialog(this.requireContext(), true)

                val viewModel = this.viewModel
                if (viewModel != null) {
                    // The !! cannot fail here, because the condition above already checked
                    // idRivendita for null.
                    val data = hashMapOf<String, Any?>("idRivendita" to dRivenditaLoggata.idRivendita!!)
                    // The answer comes back through the rows observer under action datiRivendita
                    // and is handled only while tipoProfilo is RIVENDITA.
                    viewModel.getRows("datiRivendita", DatiRivendita_idRivenditaResponse::class.java, data)
                }
            }
        }
    }
    
    /**
     * Builds the holder form from SD_DatiTitolare and the logged-in Utente. Name, company name,
     * tax code, birth data and residence are read-only, followed by editable Telefono, Cellulare,
     * FAX and Email, then the save and ticket buttons. When the holder data is missing and no
     * datiTitolare request is in flight, it requests the data. Storing the answer triggers this
     * method again through the SessionData observer.
     */
    @SuppressLint("InflateParams")
    internal fun fillWithPersonalData() {
        val dUtenteLoggato = SessionData.get("SD_UtenteLoggato") as? Utente
        if (dUtenteLoggato != null) {
            val dDatiTitolare = SessionData.get("SD_DatiTitolare") as? DatiTitolare
            if (dDatiTitolare != null) {
                editableFields = mutableListOf()
                list.removeAllViews()
                var inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                var titleTextView: TextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.nome_cognome)
                val fieldTextView: EditText = inflatedView.findViewById(R.id.field)
                fieldTextView.setText(dDatiTitolare.nome)
                fieldTextView.setTextColor(Color.LTGRAY)
                list.addView(inflatedView)
                Log.d("PERSONAL", "ADDING NOME ${dDatiTitolare.nome}")
                inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                titleTextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.ragione_sociale)
                val ragioneSocialeField: EditText = inflatedView.findViewById(R.id.field)
                ragioneSocialeField.setText(dDatiTitolare.ragioneSociale)
                ragioneSocialeField.setTextColor(Color.LTGRAY)
                list.addView(inflatedView)
                inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                titleTextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.codice_fiscale)
                val codiceFiscaleField: EditText = inflatedView.findViewById(R.id.field)
                // The tax code comes from the logged-in Utente, not from DatiTitolare.
                codiceFiscaleField.setText(dUtenteLoggato.codiceFiscaleLogin)
                codiceFiscaleField.setTextColor(Color.LTGRAY)
                list.addView(inflatedView)
                inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                titleTextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.data_nascita)
                val dataNascitaField: EditText = inflatedView.findViewById(R.id.field)
                // This first pattern has no fraction of a second. The catch below retries with
                // milliseconds.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())

                try {
                    // A null dataNascita makes !! throw, which the catch handles like a format
                    // mismatch. The retry then fails again inside runCatching and the field stays
                    // empty.
                    val date = dateFormat.parse(dDatiTitolare.dataNascita!!.fixTimeZone())
                    if (date != null) {
                        // Shown in the device locale's long date style, not in the server format.
                        dataNascitaField.setText(DateFormat.getDateInstance(DateFormat.LONG).format(date))
                    }
                } catch (e: Exception) {
                    // Second attempt, for timestamps that carry a three-digit millisecond part
                    // after the seconds, such as 10:15:30.123 followed by the zone.
                    val dateFormatWithMillis = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault())
                    // runCatching turns any failure into null, so an unparsable date leaves the
                    // field blank instead of crashing.
                    val date = runCatching { dateFormatWithMillis.parse(dDatiTitolare.dataNascita!!.fixTimeZone()) }.getOrNull()
                    if (date != null) {
                        dataNascitaField.setText(DateFormat.getDateInstance(DateFormat.LONG).format(date))
                    }
                }

                dataNascitaField.setTextColor(Color.LTGRAY)
                list.addView(inflatedView)
                inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                titleTextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.comune_nascita)
                val comuneNascitaField: EditText = inflatedView.findViewById(R.id.field)
                comuneNascitaField.setText(dDatiTitolare.comuneNascita)
                comuneNascitaField.setTextColor(Color.LTGRAY)
                list.addView(inflatedView)
                inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                titleTextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.residenza)
                val residenzaField: EditText = inflatedView.findViewById(R.id.field)
                residenzaField.setText(dDatiTitolare.indirizzoResidenza)
                residenzaField.setTextColor(Color.LTGRAY)
                list.addView(inflatedView)
                inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                titleTextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.comune_residenza)
                val comuneResidenzaField: EditText = inflatedView.findViewById(R.id.field)
                comuneResidenzaField.setText(dDatiTitolare.comuneResidenza)
                comuneResidenzaField.setTextColor(Color.LTGRAY)
                list.addView(inflatedView)
                inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                titleTextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.telefono)
                val telefonoField: EditText = inflatedView.findViewById(R.id.field)
                telefonoField.setText(dDatiTitolare.telefono)
                telefonoField.setHint(this.getString(R.string.hint_numero))
                telefonoField.setTextColor(Color.BLACK)
                telefonoField.setEnabled(true)
                telefonoField.setInputType(InputType.TYPE_CLASS_PHONE)
                list.addView(inflatedView)
                editableFields?.add("Telefono" to telefonoField)
                inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                titleTextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.cellulare)
                val cellulareField: EditText = inflatedView.findViewById(R.id.field)
                cellulareField.setText(dDatiTitolare.cellulare)
                cellulareField.setHint(this.getString(R.string.hint_numero))
                cellulareField.setTextColor(Color.BLACK)
                cellulareField.setEnabled(true)
                cellulareField.setInputType(InputType.TYPE_CLASS_PHONE)
                list.addView(inflatedView)
                editableFields?.add("Cellulare" to cellulareField)
                inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                titleTextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.fax)
                val faxField: EditText = inflatedView.findViewById(R.id.field)
                faxField.setText(dDatiTitolare.fax)
                faxField.setHint(this.getString(R.string.hint_numero))
                faxField.setTextColor(Color.BLACK)
                faxField.setEnabled(true)
                faxField.setInputType(InputType.TYPE_CLASS_PHONE)
                list.addView(inflatedView)
                editableFields?.add("FAX" to faxField)
                inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                titleTextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.email)
                val emailField: EditText = inflatedView.findViewById(R.id.field)
                emailField.setText(dDatiTitolare.email)
                emailField.setHint(this.getString(R.string.hint_email))
                emailField.setTextColor(Color.BLACK)
                emailField.setEnabled(true)
                // Email is required, and saveEditableData checks it against
                // Patterns.EMAIL_ADDRESS.
                emailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                list.addView(inflatedView)
                editableFields?.add("Email" to emailField)
                inflatedView = layoutInflater.inflate(R.layout.cell_editdata_buttons, null)
                val button: Button = inflatedView.findViewById(R.id.save_button)
                button.setOnClickListener(View.OnClickListener { this.saveEditableData() })
                val ticketButton: Button = inflatedView.findViewById(R.id.ticket_button)
                ticketButton.setOnClickListener(View.OnClickListener { this.createNewTicket() })

                list.addView(inflatedView)
            } else if (!APIClient.isPerformingAction("datiTitolare")) {
                this.loading = showProgressDialog(this.requireContext(), true)

                val viewModel = this.viewModel
                if (viewModel != null) {
                    // idRivendita is sent as "0" and the holder is identified by the login tax
                    // code. fillWithFatturazioneData makes the same request.
                    val data = hashMapOf<String, Any?>("idRivendita" to "0", "CodiceFiscale" to dUtenteLoggato.codiceFiscaleLogin)
                    viewModel.getRows("datiTitolare", DatiTitolare_idRivenditaCodiceFiscaleResponse::class.java, data)
                }
            }
        }
    }
    
    /**
     * Builds the password form: two masked fields registered as Password and PasswordConfirm, plus
     * a single save button. It needs no cached data beyond the logged-in user, so it never starts
     * a request itself.
     */
    @SuppressLint("InflateParams")
    internal fun fillWithCambioPasswordData() {
        val dUtenteLoggato = SessionData.get("SD_UtenteLoggato") as? Utente
        if (dUtenteLoggato != null) {
            this.editableFields = mutableListOf<Pair<String, EditText>>()
            this.list.removeAllViews()
            var inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
            var titleTextView: TextView = inflatedView.findViewById(R.id.name)
            titleTextView.setText(R.string.nuova_password)
            val passwordField: EditText = inflatedView.findViewById(R.id.field)
            passwordField.setHint(this.getString(R.string.password))
            passwordField.setTextColor(Color.BLACK)
            passwordField.setEnabled(true)
            // TYPE_CLASS_TEXT must be combined with the password variation for the typed text to
            // be masked.
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            this.list.addView(inflatedView)
            editableFields?.add("Password" to passwordField)
            inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
            titleTextView = inflatedView.findViewById(R.id.name)
            titleTextView.setText(R.string.conferma_password)
            val passwordConfirmField: EditText = inflatedView.findViewById(R.id.field)
            passwordConfirmField.setHint(this.getString(R.string.password))
            passwordConfirmField.setTextColor(Color.BLACK)
            passwordConfirmField.setEnabled(true)
            passwordConfirmField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            this.list.addView(inflatedView)
            // Both fields need at least six characters and must match. saveEditableData hashes
            // Password and drops PasswordConfirm before sending.
            editableFields?.add("PasswordConfirm" to passwordConfirmField)
            inflatedView = layoutInflater.inflate(R.layout.cell_editdata_button, null)
            val button: Button = inflatedView.findViewById(R.id.save_button)
            button.setOnClickListener(View.OnClickListener { this.saveEditableData() })
            this.list.addView(inflatedView)
        }
    }
    
    /**
     * Builds the billing form: one editable CodiceDestinatario field and a save button. Without
     * SD_DatiTitolare it requests datiTitolare. The datiTitolare branch of the observer calls this
     * method again when tipoProfilo is FATTURAZIONE.
     */
    @SuppressLint("InflateParams")
    internal fun fillWithFatturazioneData() {
        val dUtenteLoggato = SessionData.get("SD_UtenteLoggato") as? Utente
        if (dUtenteLoggato != null) {
            val dDatiTitolare = SessionData.get("SD_DatiTitolare") as? DatiTitolare
            if (dDatiTitolare != null) {
                editableFields = mutableListOf()
                list.removeAllViews()
                var inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
                var titleTextView: TextView = inflatedView.findViewById(R.id.name)
                titleTextView.setText(R.string.pec_codice_destinatario)
                val codiceDestinatarioField: EditText = inflatedView.findViewById(R.id.field)
                codiceDestinatarioField.setText(dDatiTitolare.codiceDestinatario)
                codiceDestinatarioField.setTextColor(Color.BLACK)
                // CodiceDestinatario has no rule in saveEditableData: blank text is sent as an
                // empty string and any other text as typed.
                codiceDestinatarioField.setEnabled(true)
                list.addView(inflatedView)
                editableFields?.add("CodiceDestinatario" to codiceDestinatarioField)
                inflatedView = layoutInflater.inflate(R.layout.cell_editdata_button, null)
                val button: Button = inflatedView.findViewById(R.id.save_button)
                button.setOnClickListener(View.OnClickListener { this.saveEditableData() })
                list.addView(inflatedView)
            } else if (!APIClient.isPerformingAction("datiTitolare")) {
                this.loading = showProgressDialog(this.requireContext(), true)

                val viewModel = this.viewModel
                if (viewModel != null) {
                    val data = hashMapOf<String, Any?>("idRivendita" to "0", "CodiceFiscale" to dUtenteLoggato.codiceFiscaleLogin)
                    viewModel.getRows("datiTitolare", DatiTitolare_idRivenditaCodiceFiscaleResponse::class.java, data)
                }
            }
        }
    }
    
    /**
     * Works in two passes. On the first call it keeps the SD_Dashboard Servizio entries with tipo
     * 90 in privacyData and requests elencoConsensi; the observer stores consensi and calls this
     * method again. On the second call, with both lists set, it adds one switch row per Servizio,
     * matched to its Consenso by titolo, then the save button. The first pass needs
     * SD_UtenteLoggato and SD_Dashboard, or nothing happens.
     */
    @SuppressLint("InflateParams")
    internal fun fillWithPrivacyData() {
        if (this.privacyData != null && this.consensi != null) {
            this.privacyEditableFields = mutableListOf()
            this.list.removeAllViews()
            // Becomes false when a Servizio has no matching consent with a type. The loop then
            // stops and no save button is added, so the partial form cannot be saved.
            var allSuccessful = true

            for ((index, servizio) in this.privacyData!!.withIndex()) {
                val inflatedView = layoutInflater.inflate(R.layout.privacy_field, null)
                val titleTextView: TextView = inflatedView.findViewById(R.id.title)
                titleTextView.setText(servizio.titolo ?: "")
                // The first and last rows get the top and bottom backgrounds. A one-row list gets
                // only the top one, because the index 0 test comes first.
                if (index == 0) {
                    inflatedView.findViewById<ConstraintLayout>(R.id.container).background =
                        this.resources.getDrawable(R.drawable.privacy_field_background_top, null)
                } else if (index == this.privacyData!!.lastIndex) {
                    inflatedView.findViewById<ConstraintLayout>(R.id.container).background =
                        this.resources.getDrawable(R.drawable.privacy_field_background_bottom, null)
                }
                val switch: SwitchMaterial = inflatedView.findViewById(R.id.consent_switch)
                val consenso = this.consensi?.firstOrNull { it.titolo == servizio.titolo }
                // A missing match, or a consent without tipo, shows the generic error once and
                // stops the loop. Rows added before stay on screen; the failing row itself is not
                // added.
                if (consenso == null || consenso.tipo == null) {
                    this.showGeneralError()
                    allSuccessful = false
                    break
                } else if (servizio.attivo != null) {
                    val negato = consenso.negato
                    // The switch is on unless negato is exactly 1. Null, 0 or any other value all
                    // mean consent given.
                    switch.isChecked = negato == null || negato != 1
                    // The initial checked state is stored as the third value, the baseline that
                    // privacySwitchValueChanged compares against.
                    this.privacyEditableFields?.add(
                        Quadruple(
                            consenso.tipo!!, switch, switch.isChecked, servizio.attivo!!
                        )
                    )
                    // When attivo is 1 the consent is queued right away, so the save button starts
                    // enabled even before any switch is touched.
                    if (servizio.attivo!! == 1) {
                        if (this.privacyModificationsQueue == null) {
                            this.privacyModificationsQueue = mutableListOf()
                        }
                        this.privacyModificationsQueue?.add(Pair(consenso.tipo!!, switch))
                    }
                    // The listener is set after isChecked above, so setting the initial state does
                    // not fire privacySwitchValueChanged.
                    switch.setOnCheckedChangeListener { _, _ ->
                        this.privacySwitchValueChanged()
                    }
                }
                this.list.addView(inflatedView)
            }
            if (allSuccessful) {
                val inflatedView = layoutInflater.inflate(R.layout.cell_editdata_button, null)
                this.privacySaveButton = inflatedView.findViewById(R.id.save_button)
                if (this.privacySaveButton != null) {
                    this.privacySaveButton?.text = this.getString(R.string.profile_edit_button)
                    this.privacySaveButton?.setOnClickListener(View.OnClickListener { this.savePrivacySettings() })
                    // Enabled only when something is already queued; the colour on the next line
                    // follows the same test.
                    this.privacySaveButton?.isEnabled = !this.privacyModificationsQueue.isNullOrEmpty()
                    this.privacySaveButton?.setBackgroundColor(if (!this.privacyModificationsQueue.isNullOrEmpty()) Color.parseColor("#347AF0") else Color.LTGRAY)
                }
                this.list.addView(inflatedView)
            }
        } else {
            val utente = SessionData.get("SD_UtenteLoggato") as? Utente
            val dash = SessionData.get("SD_Dashboard") as? List<*>
            val dashBoard = dash?.filterIsInstance<Servizio>()
            if (utente != null && dashBoard != null) {
                // privacyData is set before the consents arrive. If the consents answer is not a
                // list, consensi stays null and the next call runs this branch again.
                this.privacyData = dashBoard.filter { it.tipo == 90 }
                this.loading = showProgressDialog(this.requireContext(), true)
                val viewModel = this.viewModel
                if (viewModel != null) {
                    val data = hashMapOf<String, Any?>("CodiceFiscale" to utente.codiceFiscaleLogin)
                    viewModel.getRows("elencoConsensi", Consensi_ElencoConsensiTabaccaioResponse::class.java, data)
                }
            }
        }
    }
    
    /**
     * Rebuilds the queue from scratch on every switch change. An entry is queued when its switch
     * differs from its stored third value, or when its attivo is 1. Example: three switches saved
     * as on, on, off with attivo 0, 1, 0; turning the first off queues the first and second, in
     * list order. The save button is enabled and coloured only if the queue is not empty.
     */
    private fun privacySwitchValueChanged() {
        this.privacyModificationsQueue = mutableListOf<Pair<Int, SwitchMaterial>>()
        if (this.privacyEditableFields != null) {
            for (quadruple in this.privacyEditableFields!!) {
                if (quadruple.third != quadruple.second.isChecked || quadruple.fourth == 1) {
                    this.privacyModificationsQueue?.add(Pair(quadruple.first, quadruple.second))
                }
            }
        }
        if (this.privacySaveButton != null) {
            this.privacySaveButton?.isEnabled = !this.privacyModificationsQueue.isNullOrEmpty()
            this.privacySaveButton?.setBackgroundColor(if (this.privacySaveButton?.isEnabled == true) Color.parseColor("#347AF0") else Color.LTGRAY)
        }
    }

    /**
     * Sends one consent per call, taken from the end of the queue; NegaConsenso is 1 when the
     * switch is off and 0 when it is on. The aggiornaConsensi branch of the observer removes that
     * entry and calls this method again, so the queue drains one request at a time. When the queue
     * is empty or there is no user, this method closes the dialog and disables the button.
     */
    private fun savePrivacySettings() {
        val dUtenteLoggato = SessionData.get("SD_UtenteLoggato") as? Utente
        if (dUtenteLoggato != null && this.privacyModificationsQueue != null && !privacyModificationsQueue.isNullOrEmpty()) {
            val modification = this.privacyModificationsQueue?.last()
            if (modification != null) {
                val data = hashMapOf<String, Any?>(
                    "CodiceFiscale" to dUtenteLoggato.codiceFiscaleLogin,
                    "idTipo" to modification.first,
                    "NegaConsenso" to if (!modification.second.isChecked) 1 else 0
                )
                // Reuses the dialog opened for the first consent in a chain, so repeated calls do
                // not stack dialogs.
                if (this.loading == null) {
                    this.loading = showProgressDialog(this.requireContext(), true)
                }
                val viewModel = this.viewModel
                if (viewModel != null) {
                    viewModel.getRows("aggiornaConsensi", Consensi_AggiornaConsensiTabaccaioResponse::class.java, data)
                }
            }
        } else {
            this.loading?.dismiss()
            this.loading = null
            this.privacySaveButton?.isEnabled = false
            this.privacySaveButton?.setBackgroundColor(Color.LTGRAY)
        }
    }
    
    /**
     * Asks to make the given IBAN the primary one. On an "OK" answer the observer requests
     * elencoIban again and fillWithBancaData redraws the list; the dialog stays open until that
     * list arrives.
     */
    private fun makeIbanDefault(iban: String) {
        val dUtenteLoggato = SessionData.get("SD_UtenteLoggato") as? Utente
        if (dUtenteLoggato != null) {
            this.loading = showProgressDialog(this.requireContext(), true)
            val viewModel = this.viewModel
            if (viewModel != null) {
                val data = hashMapOf<String, Any?>(
                    "CodiceFiscale" to dUtenteLoggato.codiceFiscaleLogin,
                    "IBAN" to iban
                )
                viewModel.getRows("impostaIbanPreferito", IBAN_PrimarioResponse::class.java, data)
            }
        }
    }
    
    /**
     * Asks for confirmation first. Only the positive button sends eliminaIban, which is handled
     * like impostaIbanPreferito by reloading the list. Cancelling does nothing.
     */
    private fun deleteIban(iban: String) {
        val alert = AlertDialog.Builder(this.requireContext())
        alert.setTitle(this.getString(R.string.delete_iban_are_you_sure))
        alert.setMessage(null)
        alert.setCancelable(true)
        alert.setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { _, _ -> })
        alert.setPositiveButton(R.string.delete_iban, DialogInterface.OnClickListener { _, _ ->
            val dUtenteLoggato = SessionData.get("SD_UtenteLoggato") as? Utente
            if (dUtenteLoggato != null) {
                this.loading = showProgressDialog(this.requireContext(), true)
                val viewModel = this.viewModel
                if (viewModel != null) {
                    val data = hashMapOf<String, Any?>(
                        "CodiceFiscale" to dUtenteLoggato.codiceFiscaleLogin,
                        "IBAN" to iban
                    )
                    viewModel.getRows("eliminaIban", IBAN_CancellaResponse::class.java, data)
                }
            }
        })
        alert.show()
    }

    /**
     * Draws one profile_iban row per entry of ibanData. While ibanData is null, it instead shows
     * the dialog and requests elencoIban; the BANCA branch of the observer stores the list and
     * calls this method again. The rows only list accounts; adding one is the separate
     * AGGIUNGI_IBAN form.
     */
    @SuppressLint("InflateParams")
    internal fun fillWithBancaData() {
        val dUtenteLoggato = SessionData.get("SD_UtenteLoggato") as? Utente
        if (dUtenteLoggato != null) {
            if (this.ibanData != null) {
                this.privacyEditableFields = mutableListOf()
                this.list.removeAllViews()
                for (iban in this.ibanData!!) {
                    val inflatedView = layoutInflater.inflate(R.layout.profile_iban, null)
                    val titolareTextView: TextView = inflatedView.findViewById(R.id.titolare)
                    titolareTextView.text = iban.intestatario ?: ""
                    val ibanTextView: TextView = inflatedView.findViewById(R.id.iban)
                    ibanTextView.text = iban.iban ?: ""
                    // The primary IBAN cannot be made primary again or deleted: both buttons are
                    // disabled, greyed and given empty listeners, and the default marker is shown.
                    // Only primario == true counts; null is treated as not primary.
                    if (iban.primario == true) {
                        inflatedView.findViewById<Button>(R.id.make_default).isEnabled = false
                        inflatedView.findViewById<Button>(R.id.delete).isEnabled = false
                        inflatedView.findViewById<Button>(R.id.make_default).setBackgroundColor(Color.parseColor("#BDBDBD"))
                        inflatedView.findViewById<Button>(R.id.delete).setBackgroundColor(Color.parseColor("#BDBDBD"))
                        inflatedView.findViewById<Button>(R.id.make_default).setOnClickListener { }
                        inflatedView.findViewById<Button>(R.id.delete).setOnClickListener { }
                        inflatedView.findViewById<ImageView>(R.id.default_iban).visibility = View.VISIBLE
                    } else {
                        inflatedView.findViewById<Button>(R.id.make_default).isEnabled = true
                        inflatedView.findViewById<Button>(R.id.delete).isEnabled = true
                        inflatedView.findViewById<Button>(R.id.make_default).setBackgroundColor(Color.parseColor("#27AE60"))
                        inflatedView.findViewById<Button>(R.id.delete).setBackgroundColor(Color.parseColor("#EB5757"))
                        inflatedView.findViewById<ImageView>(R.id.default_iban).visibility = View.GONE
                        // Rows with a null iban get enabled buttons but no click listener, so
                        // tapping them does nothing.
                        if (iban.iban != null) {
                            // iban is the loop value captured by each lambda, so every row acts on
                            // its own account.
                            inflatedView.findViewById<Button>(R.id.make_default).setOnClickListener { this.makeIbanDefault(iban.iban!!) }
                            inflatedView.findViewById<Button>(R.id.delete).setOnClickListener { this.deleteIban(iban.iban!!) }
                        }
                    }
                    this.list.addView(inflatedView)
                }
            } else {
                this.loading = showProgressDialog(this.requireContext(), true)
                val viewModel = this.viewModel
                if (viewModel != null) {
                    val data = hashMapOf<String, Any?>("CodiceFiscale" to dUtenteLoggato.codiceFiscaleLogin)
                    viewModel.getRows("elencoIban", IBAN_ListaResponse::class.java, data)
                }
            }
        }
    }
    
    /**
     * Builds the new-account form: Intestatario and IBAN, both required, plus an add button that
     * goes through saveEditableData. On success the observer reloads elencoIban. When that list
     * arrives, still in AGGIUNGI_IBAN, the fragment navigates back.
     */
    @SuppressLint("InflateParams")
    internal fun fillWithAggiungiIbanData() {
        val dUtenteLoggato = SessionData.get("SD_UtenteLoggato") as? Utente
        if (dUtenteLoggato != null) {
            this.editableFields = mutableListOf()
            this.list.removeAllViews()
            var inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
            val titleTextView: TextView = inflatedView.findViewById(R.id.name)
            titleTextView.setText(R.string.profile_iban_holder)
            val intestatario: EditText = inflatedView.findViewById(R.id.field)
            intestatario.setTextColor(Color.BLACK)
            intestatario.setEnabled(true)
            intestatario.setInputType(InputType.TYPE_CLASS_TEXT)
            this.list.addView(inflatedView)
            editableFields?.add("Intestatario" to intestatario)
            inflatedView = layoutInflater.inflate(R.layout.profile_field, null)
            val mainTitle: TextView = inflatedView.findViewById(R.id.name)
            mainTitle.setText(R.string.profile_iban_number)
            val iban: EditText = inflatedView.findViewById(R.id.field)
            iban.setTextColor(Color.BLACK)
            iban.setEnabled(true)
            // Plain text input, so the user can type lower case or spaces, which isValidIban then
            // rejects.
            iban.setInputType(InputType.TYPE_CLASS_TEXT)
            this.list.addView(inflatedView)
            editableFields?.add("IBAN" to iban)
            inflatedView = layoutInflater.inflate(R.layout.cell_addiban_button, null)
            val addButton: Button = inflatedView.findViewById(R.id.add_iban)
            addButton.setOnClickListener { this.saveEditableData() }
            this.list.addView(inflatedView)
        }
    }

    /**
     * Validates editableFields in order, collects their texts into data under their keys, adds the
     * form's fixed parameters and sends one request chosen by tipoProfilo. Nothing runs unless
     * tipoProfilo, the logged-in user, SD_CurrentRivendita and editableFields are all set, and
     * this holds for every form, including password and IBAN. Validation failures only highlight
     * fields and make no request.
     */
    private fun saveEditableData() {
        val dUtenteLoggato = SessionData.get("SD_UtenteLoggato") as? Utente
        val dRivenditaLoggata = SessionData.get("SD_CurrentRivendita") as? Rivendita

        if (this.tipoProfilo != null && dUtenteLoggato != null && dRivenditaLoggata != null && this.editableFields != null) {
            var shouldSave = true
            val data = HashMap<String, Any?>()

            fields@ for (editableField in this.editableFields!!) {
                val fieldKey = editableField.first
                val editText = editableField.second
                val fieldText = editText?.text

                // Blank covers both empty and whitespace-only text.
                if (fieldText == null || fieldText.isBlank()) {
                    // Blank required fields are all highlighted and the loop goes on, so several
                    // empty fields are marked in one pass while only the first takes focus. Blank
                    // optional fields get a default value instead.
                    when (fieldKey) {
                        "Password", "PasswordConfirm", "Telefono", "Cellulare", "Telefono1", "Email", "IBAN", "Intestatario" -> {
                            editText?.let { highlightTextField(it, this.getString(R.string.campo_obbligatorio)) }
                            shouldSave = false
                        }
                        else -> {
                            // Optional blanks: Telefono2 becomes "0", while FAX and
                            // CodiceDestinatario become "".
                            data[fieldKey] = if (fieldKey == "Telefono2") "0" else ""
                        }
                    }
                } else {
                    // The first invalid non-empty field stops the validation
                    when (fieldKey) {
                        "Password" -> {
                            // Length counts characters as typed, spaces included. For example,
                            // "abc12" (5) is refused and "abc123" (6) is kept.
                            if (fieldText.toString().length >= 6) {
                                data[fieldKey] = fieldText.toString()
                            } else {
                                editText?.let { highlightTextField(it, this.getString(R.string.inserire_caratteri_password)) }
                                shouldSave = false
                                break@fields
                            }
                        }
                        "PasswordConfirm" -> {
                            if (fieldText.toString().length >= 6) {
                                data[fieldKey] = fieldText.toString()
                            } else {
                                editText?.let { highlightTextField(it, this.getString(R.string.inserire_caratteri_password)) }
                                shouldSave = false
                                break@fields
                            }
                        }
                        "Telefono1", "Telefono", "Cellulare" -> {
                            // Blank text never reaches this check. A leading + or spaces inside
                            // the number fail isDigitsOnly. The trimmed text is what gets sent.
                            if (TextUtils.isDigitsOnly(fieldText.toString().trim())) {
                                data[fieldKey] = fieldText.toString().trim()
                            } else {
                                editText?.let { highlightTextField(it, this.getString(R.string.inserire_numero_valido)) }
                                shouldSave = false
                                break@fields
                            }
                        }
                        "IBAN" -> {
                            // Only IBANs starting with upper-case IT are accepted. Text starting
                            // with lower-case "it" gets the non-Italian message rather than the
                            // invalid one.
                            if (fieldText.toString().take(2) == "IT") {
                                if (this.isValidIban(fieldText.toString())) {
                                    data[fieldKey] = fieldText.toString()
                                } else {
                                    editText?.let { highlightTextField(it, this.getString(R.string.iban_non_valido)) }
                                    shouldSave = false
                                    break@fields
                                }
                            } else {
                                editText?.let { highlightTextField(it, this.getString(R.string.iban_non_italiano)) }
                                shouldSave = false
                                break@fields
                            }
                        }
                        "Email" -> {
                            // The address is matched after trimming and stored as typed.
                            if (Patterns.EMAIL_ADDRESS.matcher(fieldText.toString().trim()).matches()) {
                                data[fieldKey] = fieldText.toString()
                            } else {
                                editText?.let { highlightTextField(it, this.getString(R.string.inserire_indirizzo_valido)) }
                                shouldSave = false
                                break@fields
                            }
                        }
                        else -> {
                            // Any other key, such as FAX, Telefono2 or CodiceDestinatario, is sent
                            // as typed.
                            data[fieldKey] = fieldText.toString()
                        }
                    }
                }
            }

            // Compares the stored values, and a missing value compares as null. If Password failed
            // its length check, the loop stopped before PasswordConfirm, both are null and this
            // test does not fire. Example: "secret1" against "secret2" highlights Password with
            // the mismatch message and marks PasswordConfirm with an empty reason.
            if (this.tipoProfilo == TipoProfilo.PASSWORD && (data["Password"] as? String) != (data["PasswordConfirm"] as? String)) {
                for (editableField in this.editableFields!!) {
                    if (editableField.first == "Password") {
                        this.highlightTextField(editableField.second, this.getString(R.string.password_non_coincidono))
                    } else {
                        this.highlightTextField(editableField.second, "")
                    }
                    shouldSave = false
                }
            }
            // Resets the flag so the next save attempt can focus its first invalid field again.
            this.firstResponderAlreadySet = false

            if (shouldSave) {
                when (this.tipoProfilo) {
                    TipoProfilo.RIVENDITA -> {
                        // Without a shop id nothing is sent and no dialog opens.
                        if (dRivenditaLoggata.idRivendita != null) {
                            data["CodiceFiscale"] = dUtenteLoggato.codiceFiscaleLogin
                            data["idRivendita"] = dRivenditaLoggata.idRivendita!!
                            // The keyboard is hidden before the dialog opens; hideKeyboard also
                            // resets firstResponderAlreadySet.
                            this.hideKeyboard()
                            this.loading = showProgressDialog(this.requireContext(), true)
                            val viewModel = this.viewModel
                            if (viewModel != null) {
                                viewModel.getRows("aggiornaProfiloRivendita", Profilo_AggiornaRivenditaResponse::class.java, data)
                            }
                        }
                    }
                    TipoProfilo.PERSONALE -> {
                        data["CodiceFiscale"] = dUtenteLoggato.codiceFiscaleLogin
                        this.hideKeyboard()
                        this.loading = showProgressDialog(this.requireContext(), true)
                        val viewModel = this.viewModel
                        if (viewModel != null) {
                            viewModel.getRows("aggiornaProfiloPersonale", Profilo_AggiornaPersonaleResponse::class.java, data)
                        }
                    }
                    TipoProfilo.PASSWORD -> {
                        val password = data["Password"] as? String
                        if (password != null) {
                            data["CodiceFiscale"] = dUtenteLoggato.codiceFiscaleLogin
                            // Fixed parameters of the cambiaPassword request, sent alongside the
                            // tax code.
                            data["TipoSocio"] = 1
                            data["PrimoAccesso"] = ""
                            // Only the md5 hash of the password is sent. PasswordConfirm is
                            // removed from the map, so it is never sent.
                            data["Password"] = password.md5()
                            data.remove("PasswordConfirm")
                            this.hideKeyboard()
                            this.loading = showProgressDialog(this.requireContext(), true)
                            val viewModel = this.viewModel
                            if (viewModel != null) {
                                viewModel.getRows("cambiaPassword", AllineaLoginResponse::class.java, data)
                            }
                        }
                    }
                    TipoProfilo.FATTURAZIONE -> {
                        data["CodiceFiscale"] = dUtenteLoggato.codiceFiscaleLogin
                        // PartitaIVA is always sent empty together with the billing code.
                        data["PartitaIVA"] = ""
                        this.hideKeyboard()
                        this.loading = showProgressDialog(this.requireContext(), true)
                        val viewModel = this.viewModel
                        if (viewModel != null) {
                            viewModel.getRows("aggiornaCodiceDestinatario", Profilo_CodiceDestinatarioResponse::class.java, data)
                        }
                    }
                    TipoProfilo.AGGIUNGI_IBAN -> {
                        data["CodiceFiscale"] = dUtenteLoggato.codiceFiscaleLogin
                        // A newly added IBAN is sent with Primario "false". It can be made primary
                        // later from the list with makeIbanDefault.
                        data["Primario"] = "false"
                        this.hideKeyboard()
                        this.loading = showProgressDialog(this.requireContext(), true)
                        val viewModel = this.viewModel
                        if (viewModel != null) {
                            viewModel.getRows("aggiungiIban", IBAN_NuovoResponse::class.java, data)
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Opens the new-ticket screen of the section whose id is "ticket" in SectionManager's model,
     * passing Constants.PERSONAL_DATA_CATEGORY. The Directions class depends on tipoProfilo,
     * because each profile screen has its own navigation action. Other types, or a model without
     * that section, do nothing.
     */
    private fun createNewTicket() {
        val section = SectionManager.model.sections?.firstOrNull { it.id == "ticket" }
        if (section != null) {
            when (this.tipoProfilo) {
                TipoProfilo.PERSONALE -> {
                    val navController = NavHostFragment.findNavController(this)
                    navController.navigate(
                        ModificaDatiPersonaliFragmentDirections.actionModificaDatiPersonaliFragmentToNuovoTicketFragment(
                            section,
                            Constants.PERSONAL_DATA_CATEGORY
                        )
                    )
                }
                TipoProfilo.RIVENDITA -> {
                    val navController = NavHostFragment.findNavController(this)
                    navController.navigate(
                        ModificaDatiRivenditaFragmentDirections.actionModificaDatiRivenditaFragmentToNuovoTicketFragment(
                            section,
                            Constants.PERSONAL_DATA_CATEGORY
                        )
                    )
                }
                else -> {}
            }
        }
    }
    
    /**
     * Marks a row as invalid: the EditText's parent gets the error background and the
     * grandparent's reason TextView shows the message. Only the first field highlighted in a pass
     * takes focus and gets a TextWatcher.
     */
    private fun highlightTextField(editField: EditText, reason: String) {
        val parent = editField.parent as? View
        parent?.background = this.resources.getDrawable(R.drawable.profile_field_background_error, null)
        // The reason view is searched from the row's grandparent, so this depends on the nesting
        // in profile_field. If no reason view is found, the message is not shown.
        val reasonView = (parent?.parent as? View)?.findViewById<TextView>(R.id.reason)
        reasonView?.text = reason
        reasonView?.visibility = View.VISIBLE
        if (!this.firstResponderAlreadySet) {
            editField.requestFocus()
            this.firstResponderAlreadySet = true
            // Clears the error state once the user edits the field
            val textWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    parent?.background = resources.getDrawable(R.drawable.profile_field_background, null)
                    reasonView?.visibility = View.GONE
                    // Because the watcher removes itself, later edits do nothing and a new
                    // highlight adds a new watcher.
                    editField.removeTextChangedListener(this)
                }
            }
            editField.addTextChangedListener(textWatcher)
        }
    }
    
    /**
     * Hides the soft keyboard for the view that has focus and clears that focus. With no focused
     * view, only the flag is reset.
     */
    private fun hideKeyboard() {
        this.activity?.let {
            val currentFocus = it.currentFocus
            if (currentFocus != null) {
                (this.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                currentFocus.clearFocus()
            }
        }
        this.firstResponderAlreadySet = false
    }

    /**
     * Inflates the screen and binds the lateinit views. Under MainActivity the whole view gets a
     * top inset of that activity's topMargin.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val fragmentView = inflater.inflate(R.layout.edit_personal_data_fragment, container, false)
        val currentActivity = activity
        if (currentActivity is MainActivity) {
            fragmentView.addTopInset(currentActivity.topMargin)
        }
        rootLayout = fragmentView.findViewById(R.id.root)
        list = fragmentView.findViewById(R.id.list)
        title = fragmentView.findViewById(R.id.title)
        description = fragmentView.findViewById(R.id.description)
        icon = fragmentView.findViewById(R.id.icon)
        addItem = fragmentView.findViewById(R.id.add_item)
        return fragmentView
    }

    /**
     * Detaches the view model's observers and unregisters the SessionData observer. Clearing the
     * field lets a later onActivityCreated register a fresh one.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.viewModel?.detachObservers()
        SessionData.removeObserver(this.sessionDataObserver)
        this.sessionDataObserver = null
    }

    override fun onPause() {
        super.onPause()
        this.isFocused = false
    }
    
    /**
     * Under MainActivity the action bar and logo are shown; under ImpostazioniPrivacyActivity the
     * action bar is hidden. Setting isFocused lets SessionData updates refill the form again.
     */
    override fun onResume() {
        super.onResume()
        val mainActivity = this.activity as? MainActivity
        mainActivity?.supportActionBar?.show()

        (this.activity as? MainActivity)?.showLogo(true)

        (this.activity as? ImpostazioniPrivacyActivity)?.supportActionBar?.hide()

        this.isFocused = true
    }

    /**
     * Shows a cancelable alert. A String error is shown as is, an Int is read as a string resource
     * id, and anything else, null included, gives the generic loading error. Nothing is shown when
     * the fragment has no context.
     */
    fun showGeneralError(error: Any? = null) {
        val message = when (error) {
            is String -> error
            is Int -> this.resources.getString(error)
            else -> this.resources.getString(R.string.error_while_loading)
        }
        val context = this.context
        if (context != null) {
            AlertDialog.Builder(context).setMessage(message).setCancelable(true).setNegativeButton(R.string.ok, DialogInterface.OnClickListener { _, _ -> }).show()
        }
    }

    /**
     * Wires the responses. One rows observer, bound to the view lifecycle, dispatches on
     * tipoProfilo and the response action. One SessionData observer refills forms when cached keys
     * change. Both are set up before the layout listener is added.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A view model set from outside is kept; otherwise one scoped to this fragment is created.
        if (this.viewModel == null) {
            this.viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        }
        this.viewModel?.rows?.observe(getViewLifecycleOwner(), Observer<ResultRows?> { rows ->
            if (rows != null) {
                // Responses with success set are dispatched by action. An unmatched action or
                // profile type is ignored and its dialog is left open.
                if (rows.success != null) {
                    if (rows.action == "datiTitolare") {
                        // Fetched here when SD_DatiTitolare is missing: stored, which refills the
                        // personal data form (SessionData observer); the billing form is refilled here
                        this.loading?.dismiss()
                        this.loading = null
                        SessionData.set("SD_DatiTitolare", rows.success as DatiTitolare)
                        if (this.tipoProfilo == TipoProfilo.FATTURAZIONE) this.fillWithFatturazioneData()
                    } else if (this.tipoProfilo == TipoProfilo.RIVENDITA && rows.action == "datiRivendita") {
                        this.loading?.dismiss()
                        this.loading = null
                        val datiRivendita = rows.success as? DatiRivendita
                        if (datiRivendita != null) {
                            SessionData.set("SD_DatiRivendita", datiRivendita)
                            this.fillWithRivenditaData()
                        }
                    } else if (this.tipoProfilo == TipoProfilo.RIVENDITA && rows.action == "aggiornaProfiloRivendita") {
                        this.loading?.dismiss()
                        this.loading = null
                        // success must be a Boolean here. True shows the saved dialog and copies
                        // the phone values into the cached DatiRivendita.
                        if (rows.success as Boolean) {
                            val savedText = this.getString(R.string.data_saved)
                            val completedDialog = showCompletedDialog(this.requireContext(), savedText)
                            // The Timer's thread closes the completed dialog after 3.5 seconds;
                            // the false argument makes it a non-daemon thread.
                            Timer("schedule", false).schedule(object : TimerTask() {
                                override fun run() {
                                    completedDialog.dismiss()
                                }
                            }, 3500L)
                            val datiRivendita = SessionData.get("SD_DatiRivendita") as? DatiRivendita
                            if (datiRivendita != null) {
                                // Values are read from rows.parameters under the same keys used in
                                // the request.
                                datiRivendita.telefono1 = rows.parameters?.get("Telefono1") as? String
                                datiRivendita.telefono2 = rows.parameters?.get("Telefono2") as? String
                                datiRivendita.fax = rows.parameters?.get("FAX") as? String
                                SessionData.set("SD_DatiRivendita", datiRivendita, false)
                            }
                        } else {
                            this.showGeneralError()
                        }
                    } else if (this.tipoProfilo == TipoProfilo.PERSONALE && rows.action == "aggiornaProfiloPersonale") {
                        this.loading?.dismiss()
                        this.loading = null
                        // Same flow as the shop save, updating Telefono, Cellulare, FAX and Email
                        // in the cached DatiTitolare.
                        if (rows.success as Boolean) {
                            val savedText = this.getString(R.string.data_saved)
                            val completedDialog = showCompletedDialog(this.requireContext(), savedText)
                            Timer("schedule", false).schedule(object : TimerTask() {
                                override fun run() {
                                    completedDialog.dismiss()
                                }
                            }, 3500L)
                            val datiTitolare = SessionData.get("SD_DatiTitolare") as? DatiTitolare
                            if (datiTitolare != null) {
                                datiTitolare.telefono = rows.parameters?.get("Telefono") as? String
                                datiTitolare.cellulare = rows.parameters?.get("Cellulare") as? String
                                datiTitolare.fax = rows.parameters?.get("FAX") as? String
                                datiTitolare.email = rows.parameters?.get("Email") as? String
                                SessionData.set("SD_DatiTitolare", datiTitolare, false)
                            }
                        } else {
                            this.showGeneralError()
                        }
                    } else if (this.tipoProfilo == TipoProfilo.FATTURAZIONE && rows.action == "aggiornaCodiceDestinatario") {
                        this.loading?.dismiss()
                        this.loading = null
                        // On success only codiceDestinatario is updated in the cached holder data.
                        if (rows.success as Boolean) {
                            val savedText = this.getString(R.string.data_saved)
                            val completedDialog = showCompletedDialog(this.requireContext(), savedText)
                            Timer("schedule", false).schedule(object : TimerTask() {
                                override fun run() {
                                    completedDialog.dismiss()
                                }
                            }, 3500L)
                            val datiTitolare = SessionData.get("SD_DatiTitolare") as? DatiTitolare
                            if (datiTitolare != null) {
                                datiTitolare.codiceDestinatario = rows.parameters?.get("CodiceDestinatario") as? String
                                SessionData.set("SD_DatiTitolare", datiTitolare, false)
                            }
                        } else {
                            this.showGeneralError()
                        }
                    } else if (this.tipoProfilo == TipoProfilo.PASSWORD && rows.action == "cambiaPassword") {
                        this.loading?.dismiss()
                        this.loading = null
                        // cambiaPassword reports success with the string "OK"; anything else shows
                        // the generic error.
                        if ((rows.success as? String) == "OK") {
                            val changedText = this.getString(R.string.password_changed)
                            val completedDialog = showCompletedDialog(this.requireContext(), changedText)
                            Timer("schedule", false).schedule(object : TimerTask() {
                                override fun run() {
                                    completedDialog.dismiss()
                                }
                            }, 3500L)
                            // The Password entry of rows.parameters is what gets saved to
                            // login_data as LoginPassword, and only for users that are not master.
                            val newPassword = rows.parameters?.get("Password") as? String

                            val utente = SessionData.get("SD_UtenteLoggato") as? Utente
                            if (newPassword != null && utente != null && !utente.isMaster) {
                                val preferences = this.activity?.getSharedPreferences("login_data", Context.MODE_PRIVATE)
                                if (preferences != null) {
                                    val editor = preferences.edit()
                                    editor.putString("LoginPassword", newPassword)
                                    editor.apply()
                                }
                            }

                            val datiTitolare = SessionData.get("SD_DatiTitolare") as? DatiTitolare
                            // The notification SMS needs a non-master user and a cached holder
                            // with both a name and a mobile number; otherwise it is skipped
                            // without notice.
                            if (utente != null && !utente.isMaster && datiTitolare != null && datiTitolare.nome != null && datiTitolare.cellulare != null) {
                                val dateInstance = DateFormat.getDateInstance(DateFormat.SHORT)
                                val timeInstance = DateFormat.getTimeInstance(DateFormat.SHORT)
                                val now = Date()
                                val date = dateInstance.format(now)
                                val time = timeInstance.format(now)
                                // The text is sms_password_changed filled with the holder's name
                                // and the current date and time in short local formats.
                                val smsData = hashMapOf<String, Any?>("Testo" to this.getString(R.string.sms_password_changed, datiTitolare.nome!!, date, time), "Cellulare" to datiTitolare.cellulare!!, "Oggetto" to "")
                                this.viewModel?.getRows("inviaSMS_cambiaPassword", InvioSMSResponse::class.java, smsData, "myecomap", false, "inviaSMS")
                            }
                            // Navigates back right after queuing the SMS request, without waiting
                            // for its answer.
                            NavHostFragment.findNavController(this).navigateUp()
                        } else {
                            this.showGeneralError()
                        }
                    } else if (this.tipoProfilo == TipoProfilo.PRIVACY && rows.action == "elencoConsensi") {
                        this.loading?.dismiss()
                        this.loading = null
                        // Entries that are not Consenso are dropped. A non-list answer leaves
                        // consensi null and the form unbuilt.
                        val consensiList = (rows.success as? List<*>)?.filterIsInstance<Consenso>()

                        this.consensi = consensiList
                        if (consensiList != null) {
                            fillWithPrivacyData()
                        }
                    } else if (this.tipoProfilo == TipoProfilo.PRIVACY && rows.action == "aggiornaConsensi") {
                        // Each successful update commits the last queued entry: its switch state
                        // becomes the new baseline in privacyEditableFields, then the entry is
                        // removed from the queue.
                        if (rows.success as Boolean) {
                            val lastModification = privacyModificationsQueue?.last()
                            if (lastModification != null) {
                                // Matched by consent type. If no field has that type, the baseline
                                // is left unchanged.
                                val fieldIndex = privacyEditableFields?.indexOfFirst { it.first == lastModification.first }
                                if (fieldIndex != null && fieldIndex != -1) {
                                    privacyEditableFields!![fieldIndex].third = lastModification.second.isChecked
                                }
                            }
                            this.privacyModificationsQueue?.removeLast()
                            // When this was the last entry, a confirmation SMS is sent and the
                            // privacy activity, if it hosts the fragment, is closed.
                            if (this.privacyModificationsQueue!!.isEmpty()) {
                                val utente = SessionData.get("SD_UtenteLoggato") as? Utente
                                val datiTitolare = SessionData.get("SD_DatiTitolare") as? DatiTitolare
                                if (utente != null && !utente.isMaster && datiTitolare != null && datiTitolare.nome != null && datiTitolare.cellulare != null) {
                                    val dateInstance = DateFormat.getDateInstance(DateFormat.SHORT)
                                    val timeInstance = DateFormat.getTimeInstance(DateFormat.SHORT)
                                    val now = Date()

                                    val date = dateInstance.format(now)
                                    val time = timeInstance.format(now)
                                    val smsData = hashMapOf<String, Any?>(
                                        "Testo" to this.getString(
                                            R.string.sms_privacy_settings, datiTitolare.nome!!,
                                            date,
                                            time
                                        ), "Cellulare" to datiTitolare.cellulare!!, "Oggetto" to ""
                                    )

                                    this.viewModel?.getRows("inviaSMS_aggiornaConsensi", InvioSMSResponse::class.java, smsData, "myecomap", false, "inviaSMS")
                                }
                                val privacyActivity = this.activity as? ImpostazioniPrivacyActivity
                                if (privacyActivity != null) {
                                    this.loading?.dismiss()
                                    this.loading = null
                                    privacyActivity.finish()
                                }
                            }
                            // Called in every successful case. It sends the next entry, or, with
                            // an empty queue, closes the dialog and disables the button.
                            this.savePrivacySettings()
                        } else {
                            // A failed update stops the chain. The remaining entries stay queued
                            // and the button stays enabled, so saving again resends from the
                            // failed entry.
                            this.loading?.dismiss()
                            this.loading = null
                            this.showGeneralError()
                        }
                    } else if (tipoProfilo == TipoProfilo.BANCA && rows.action == "elencoIban") {
                        loading?.dismiss()
                        loading = null
                        // The list is stored and the rows are redrawn. A non-list answer leaves
                        // ibanData null and nothing is redrawn.
                        val ibanList = (rows.success as? List<*>)?.filterIsInstance<Iban>()
                        this.ibanData = ibanList
                        if (ibanList != null) {
                            fillWithBancaData()
                        }
                    } else if (tipoProfilo == TipoProfilo.BANCA && (rows.action == "impostaIbanPreferito" || rows.action == "eliminaIban")) {
                        // Only "OK" counts as success. The dialog stays open until the reloaded
                        // list arrives in the elencoIban branch.
                        if (rows.success as? String != null && rows.success == "OK") {
                            val dUtenteLoggato = SessionData.get("SD_UtenteLoggato") as? Utente
                            if (dUtenteLoggato != null) {
                                val datakey = hashMapOf<String, Any?>(
                                    "CodiceFiscale" to dUtenteLoggato.codiceFiscaleLogin
                                )
                                this.viewModel?.getRows("elencoIban", IBAN_ListaResponse::class.java, datakey)
                            }
                        } else {
                            this.loading?.dismiss()
                            this.loading = null
                            this.showGeneralError()
                        }
                    } else if (tipoProfilo == TipoProfilo.AGGIUNGI_IBAN && rows.action == "aggiungiIban") {
                        // On "OK" the list is reloaded, and the elencoIban branch for
                        // AGGIUNGI_IBAN below closes the dialog and goes back.
                        if (rows.success as? String != null && rows.success == "OK") {
                            val dUtenteLoggato = SessionData.get("SD_UtenteLoggato") as? Utente
                            if (dUtenteLoggato != null) {
                                val datakey = hashMapOf<String, Any?>(
                                    "CodiceFiscale" to dUtenteLoggato.codiceFiscaleLogin
                                )
                                this.viewModel?.getRows("elencoIban", IBAN_ListaResponse::class.java, datakey)
                            }
                        } else {
                            loading?.dismiss()
                            loading = null
                            showGeneralError()
                        }
                    } else if (tipoProfilo == TipoProfilo.AGGIUNGI_IBAN && rows.action == "elencoIban") {
                        // In this mode the list itself is not drawn; its arrival only confirms the
                        // addition and returns to the previous screen.
                        loading?.dismiss()
                        loading = null
                        val navController = NavHostFragment.findNavController(this)
                        navController.navigateUp()
                    }
                } else if (rows.error != null) {
                    loading?.dismiss()
                    this.loading = null
                    this.showGeneralError(rows.error)
                }
            }
        })
        if (sessionDataObserver == null) {
            sessionDataObserver = object : SessionDataKeyObserver {
                override fun onSessionDataUpdated(key: String) {
                    if (tipoProfilo != null) {
                        // The holder form refills when the holder data or the user changes,
                        // including the store done in the datiTitolare branch.
                        if (tipoProfilo == TipoProfilo.PERSONALE && (key == "SD_DatiTitolare" || key == "SD_UtenteLoggato")) {
                            if (isFocused) {
                                fillWithPersonalData()
                            }
                        } else if (tipoProfilo == TipoProfilo.PRIVACY && (key == "SD_Dashboard" || key == "SD_UtenteLoggato") && isFocused) {
                            fillWithPrivacyData()
                        }
                    }
                }

                // Failed SessionData updates are ignored.
                override fun onUpdateFailed(key: String, error: Any) {}
            }

            // One observer serves all three keys; the key argument tells which one changed.
            SessionData.addObserver("SD_Dashboard", sessionDataObserver!!)
            SessionData.addObserver("SD_DatiTitolare", sessionDataObserver!!)
            SessionData.addObserver("SD_UtenteLoggato", sessionDataObserver!!)
        }
        // Fills the list once it has been laid out, with the screen's title, description and fields
        list.viewTreeObserver.addOnGlobalLayoutListener(PersonalDataLayoutListener(list, this))
    }
    /**
     * Which form the fragment shows. It also gates every branch of the rows observer and decides
     * which request saveEditableData sends.
     */
    enum class TipoProfilo {
        PERSONALE,
        RIVENDITA,
        PASSWORD,
        FATTURAZIONE,
        PRIVACY,
        BANCA,
        AGGIUNGI_IBAN
    }
}
