/*
 * Walks the home tab's profile and rivendita menus under Robolectric. Each test opens MainActivity
 * logged in through openHome, taps a header icon, then list rows by position, and works on the
 * EditPersonalDataFragment that comes up. Helpers read that fragment's rows as label-to-EditText
 * fields and as visible validation reasons. Heard captures the requests a save sends, so their
 * parameters and parsed answers can be checked. Saves are confirmed by removing the cached
 * SessionData entry and reopening the screen, which forces a fresh fetch. Values written include
 * System.nanoTime digits, so each run stores something new.
 */
package it.zennenor.myecomap.android.sections.home

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import it.norrezo.android.appengine.library.apiclient.APIClient
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.configuration.md5
import it.zennenor.myecomap.android.Backend
import it.zennenor.myecomap.android.ImpostazioniPrivacyActivity
import it.zennenor.myecomap.android.LoggedIn
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.StartApp
import it.zennenor.myecomap.android.login.LoginActivityTest.Heard
import it.zennenor.myecomap.android.model.DatiRivendita
import it.zennenor.myecomap.android.model.DatiTitolare
import it.zennenor.myecomap.android.model.Rivendita
import it.zennenor.myecomap.android.sections.garanzie.GaranzieAssicurativeFragment
import it.zennenor.myecomap.android.sections.garanzie.GaranzieFideiussorieFragment
import it.zennenor.myecomap.android.sections.latestAlert
import it.zennenor.myecomap.android.sections.pagamenti.ScadenzeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.math.BigInteger

/** Home tab J6-J15: the profile and rivendita menus and their edit screens, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeProfileTest {

    /**
     * The application context, used to read and write SharedPreferences.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.startFresh()
    }

    /** A remembered member opens the app: the launcher starts MainActivity, whose home tab logs in and loads. */
    private fun openHome(cf: String = "RSRLWX43Y41X667P", password: String = "password1"): MainActivity =
        LoggedIn.mainActivity(cf, password) {
            // Ready only once dashboard and holder data are in SessionData and no dashboard
            // request is running, so screens opened next find their cached data.
            SessionData["SD_Dashboard"] != null && SessionData["SD_DatiTitolare"] != null && !APIClient.isPerformingAction("dashboard2020")
        }.get()

    private fun MainActivity.current(): Fragment =
        supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().first { it.isVisible }.childFragmentManager.primaryNavigationFragment!!

    /**
     * Clicks a header icon by id and lets the resulting navigation settle.
     */
    private fun MainActivity.header(id: Int) = findViewById<View>(id).performClick().also { Backend.waitFor { true } }

    private fun MainActivity.row(position: Int) {
        val list = current().requireView().findViewById<RecyclerView>(R.id.list)
        // Measures and lays the list out at 1080 by 1920 so view holders exist for the rows on
        // screen. Without this, findViewHolderForAdapterPosition returns null and the !! throws.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Backend.waitFor { true }
    }

    /** The edit screen's fields: label to EditText. */
    private fun EditPersonalDataFragment.fields(): Map<String, EditText> =
        (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { v ->
            val name = v.findViewById<TextView>(R.id.name) ?: return@mapNotNull null
            name.text.toString() to v.findViewById<EditText>(R.id.field)
        }.toMap()

    /**
     * Returns only reasons whose view is currently visible, in list order, including visible ones
     * with empty text.
     */
    private fun EditPersonalDataFragment.reasons(): List<String> =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.reason) }
            .filter { it.visibility == View.VISIBLE }.map { it.text.toString() }

    /**
     * Casts the top screen to the edit fragment and waits until its list has children, so fields()
     * finds them.
     */
    private fun MainActivity.edit(): EditPersonalDataFragment =
        (current() as EditPersonalDataFragment).also { f -> Backend.waitFor { f.list.childCount > 0 } }

    /**
     * The save button lives inside the list. Other buttons, such as add_iban, are passed by id.
     */
    private fun EditPersonalDataFragment.save(id: Int = R.id.save_button) {
        list.findViewById<View>(id).performClick()
        Backend.waitFor { true }
    }

    @Test
    fun personalDataAreShownAndTheirSaveReachesTheStandIn() {
        val a = openHome("VRSNPI70P61S160M", "password2")
        a.header(R.id.icon_datipersonali)
        val menu = a.current() as ProfiloPersonaleFragment
        assertEquals(a.getString(R.string.personal_profile_title), menu.title.text)
        a.row(0)
        val f = a.edit()
        assertEquals(a.getString(R.string.personal_profile_modifica_dati), f.title.text)
        val fields = f.fields()
        assertEquals("Luigi Verdi", fields[a.getString(R.string.nome_cognome)]!!.text.toString())
        assertEquals("VRSNPI70P61S160M", fields[a.getString(R.string.codice_fiscale)]!!.text.toString())
        // 02 followed by up to seven clock digits, so the value differs from what an earlier run
        // stored.
        val fax = "02" + (System.nanoTime() % 10_000_000)
        fields[a.getString(R.string.fax)]!!.setText(fax)
        val saved = Heard("aggiornaProfiloPersonale")
        f.save()
        Backend.waitFor { saved.calls.isNotEmpty() && !APIClient.isPerformingAction("aggiornaProfiloPersonale") }
        // The save's parsed answer must report rows as true. The heard calls are the message, so a
        // failure shows what was sent.
        assertEquals(saved.calls.toString(), true, (saved.calls.single().second as? it.zennenor.myecomap.android.model.SOAPParser)?.rows)
        assertEquals(fax, (SessionData["SD_DatiTitolare"] as DatiTitolare).fax)
        StartApp.screenshot(a, "home-personal-data")

        // The stand-in holds it: with no cached data the billing screen fetches the member's data again.
        SessionData.remove("SD_DatiTitolare")
        a.onBackPressed(); a.onBackPressed(); Backend.waitFor { true }
        a.header(R.id.icon_datirivendita)
        a.row(1)
        a.edit()
        assertEquals(fax, (SessionData["SD_DatiTitolare"] as DatiTitolare).fax)
    }

    @Test
    fun aMemberWithoutABirthDateSeesTheRestOfTheirDataAndALateErrorAfterLeavingIsDropped() {
        val a = openHome("BNUXUF87E94I619F", "password3")
        a.header(R.id.icon_datipersonali)
        val menu = a.current() as ProfiloPersonaleFragment
        a.row(0)
        // This member has no birth date: that field is empty while the others are filled.
        val fields = a.edit().fields()
        assertEquals("Giuseppe Bianchi", fields[a.getString(R.string.nome_cognome)]!!.text.toString())
        assertEquals("", fields[a.getString(R.string.data_nascita)]!!.text.toString())
        assertEquals("giuseppe.bianchi@example.it", fields[a.getString(R.string.email)]!!.text.toString())

        // Two backs return home. The menu fragment is then detached, and a late error on it must
        // not throw.
        a.onBackPressed(); a.onBackPressed(); Backend.waitFor { a.current() is HomeFragment }
        assertTrue(menu.context == null)
        menu.showGeneralError(R.string.error_while_loading)
    }

    @Test
    fun theFormsCheckTheirFieldsAndSendNothingWrong() {
        val a = openHome()
        a.header(R.id.icon_datipersonali)
        a.row(1)
        val password = a.edit()
        assertEquals(a.getString(R.string.cambio_password_edit_title), password.title.text)
        password.fields()[a.getString(R.string.nuova_password)]!!.setText("secret1")
        password.fields()[a.getString(R.string.conferma_password)]!!.setText("secret2")
        password.save()
        // Mismatched passwords give the mismatch reason on the first field and a visible empty
        // reason on the second, and no request leaves.
        assertEquals(listOf(a.getString(R.string.password_non_coincidono), ""), password.reasons())
        assertTrue(!APIClient.isPerformingAction("cambiaPassword"))

        a.onBackPressed(); Backend.waitFor { true }
        a.row(2)
        val bank = a.edit()
        // The bank screen offers an add button.
        assertEquals(View.VISIBLE, bank.addItem.visibility)
        bank.addItem.performClick(); Backend.waitFor { true }
        val add = a.edit()
        assertEquals(a.getString(R.string.profile_add_iban_title), add.title.text)
        val iban = add.fields()[a.getString(R.string.profile_iban_number)]!!
        iban.setText("DE89370400440532013000")
        add.save(R.id.add_iban)
        // A German IBAN with no holder fails twice: the holder is required, and the IBAN is not
        // Italian.
        assertEquals(listOf(a.getString(R.string.campo_obbligatorio), a.getString(R.string.iban_non_italiano)), add.reasons())
        add.fields()[a.getString(R.string.profile_iban_holder)]!!.setText("Mario Rossi")
        iban.setText("IT60X0542811101000000123457")
        add.save(R.id.add_iban)
        // Once the holder is set, this Italian IBAN is still rejected as not valid, and no request
        // is sent.
        assertEquals(listOf(a.getString(R.string.iban_non_valido)), add.reasons())
        assertTrue(!APIClient.isPerformingAction("aggiungiIban"))
    }

    @Test
    fun changingRivenditaMakesItCurrentPopsToHomeAndReloadsTheDashboard() {
        val a = openHome()
        val before = SessionData["SD_CurrentRivendita"] as Rivendita
        a.header(R.id.icon_datirivendita)
        // Row 2 of the rivendita menu opens the list of rivendite.
        a.row(2)
        val list = a.current().requireView().findViewById<RecyclerView>(R.id.list)
        // Picks the first rivendita other than the current one. The dot check below uses 1 - other
        // as the remaining row of a two-row list.
        val other = (SessionData["SD_ElencoRivendite"] as List<*>).indexOfFirst { (it as Rivendita).idRivendita != before.idRivendita }
        a.row(other)
        Backend.waitFor { SessionData["SD_Dashboard"] != null && !APIClient.isPerformingAction("dashboard2020") }
        val now = SessionData["SD_CurrentRivendita"] as Rivendita
        assertTrue(now.idRivendita != before.idRivendita)
        // The choice becomes current and is stored as LastRivenditaViewed in rivendita_data.
        assertEquals(now.idRivendita, app.getSharedPreferences("rivendita_data", Context.MODE_PRIVATE).getInt("LastRivenditaViewed", 0))
        // The dot moved to the chosen row.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(other)!!.itemView.findViewById<View>(R.id.dot).visibility)
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1 - other)!!.itemView.findViewById<View>(R.id.dot).visibility)
        a.onBackPressed(); a.onBackPressed(); Backend.waitFor { a.current() is HomeFragment }
        StartApp.screenshot(a, "home-after-change")
    }

    /** The home dashboard's row at position, laid out; the guarantee cards answer a finger lifted on them. */
    private fun MainActivity.card(position: Int, touch: Boolean = false) {
        // Waits for home's view to exist, since it is rebuilt after a back press.
        Backend.waitFor { current() is HomeFragment && current().view != null }
        val dashboard = findViewById<RecyclerView>(R.id.dashboard_recyclerview)
        dashboard.measure(0, 0); dashboard.layout(0, 0, 1080, 1920)
        val row = dashboard.findViewHolderForAdapterPosition(position)!!.itemView
        // The guarantee cards react to a raw down and up at (10, 10) rather than to performClick,
        // so touch sends both events.
        if (touch) listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { row.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 10f, 10f, 0)) }
        else row.performClick()
        Backend.waitFor { true }
    }

    @Test
    fun theDashboardOpensScadenzeAndTheGuarantees() {
        val a = openHome()
        // Rivendita 101 has a service falling due: the alert is the first row, the cards follow.
        a.card(0)
        Backend.waitFor { (a.current() as? ScadenzeFragment)?.view != null }
        val scadenze = a.current() as ScadenzeFragment
        Backend.waitFor { scadenze.list.adapter?.itemCount == 1 }

        a.onBackPressed()
        a.card(3, touch = true)
        val fideiussorie = a.current() as GaranzieFideiussorieFragment
        // A summary row and the rivendita's two sureties (tipo 1).
        Backend.waitFor { fideiussorie.list.adapter?.itemCount == 3 }
        StartApp.screenshot(a, "home-to-fideiussorie")

        a.onBackPressed()
        // Card 4 opens the insurance menu.
        a.card(4, touch = true)
        assertTrue(a.current() is GaranzieAssicurativeFragment)
    }

    @Test
    fun rivenditaDataAreShownAndTheirSaveReachesTheStandIn() {
        val a = openHome()
        a.header(R.id.icon_datirivendita)
        assertEquals(a.getString(R.string.rivendita_title), (a.current() as DatiRivenditaFragment).title.text)
        a.row(0)
        val f = a.edit()
        assertEquals(a.getString(R.string.rivendita_modifica_dati), f.title.text)
        assertEquals("RM0012", f.fields()[a.getString(R.string.ricevitoria_numero)]!!.text.toString())
        val phone = f.fields()[a.getString(R.string.telefono_principale)]!!
        val original = phone.text.toString()
        val saved = Heard("aggiornaProfiloRivendita")
        phone.setText(" ")
        f.save()
        // A phone of a single space is rejected as required, and no save request is heard.
        assertEquals(listOf(a.getString(R.string.campo_obbligatorio)), f.reasons())
        assertTrue(saved.calls.isEmpty())

        phone.setText(original)
        // 06 followed by up to seven clock digits for the second phone.
        val second = "06" + (System.nanoTime() % 10_000_000)
        f.fields()[a.getString(R.string.telefono_secondario)]!!.setText(second)
        f.save()
        Backend.waitFor { saved.calls.isNotEmpty() }
        assertEquals(true, (saved.calls.single().second as? it.zennenor.myecomap.android.model.SOAPParser)?.rows)
        // The stand-in holds it: with no cached data the screen fetches the rivendita again.
        SessionData.remove("SD_DatiRivendita")
        a.onBackPressed(); Backend.waitFor { true }
        a.row(0)
        val again = a.edit()
        // The reopened screen fetches the rivendita again, and the new number comes back both in
        // SessionData and in the field.
        Backend.waitFor { SessionData["SD_DatiRivendita"] != null }
        assertEquals(second, (SessionData["SD_DatiRivendita"] as DatiRivendita).telefono2)
        assertEquals(second, again.fields()[a.getString(R.string.telefono_secondario)]!!.text.toString())
    }

    @Test
    fun theBillingCodeSaveReachesTheStandIn() {
        val a = openHome("VRSNPI70P61S160M", "password2")
        a.header(R.id.icon_datirivendita)
        a.row(1)
        val f = a.edit()
        assertEquals(a.getString(R.string.fatturazione_edit_title), f.title.text)
        // C followed by six clock digits, zero-padded: a remainder of 42 becomes C000042.
        val code = "C" + (System.nanoTime() % 1_000_000).toString().padStart(6, '0')
        f.fields()[a.getString(R.string.pec_codice_destinatario)]!!.setText(code)
        val saved = Heard("aggiornaCodiceDestinatario")
        f.save()
        Backend.waitFor { saved.calls.isNotEmpty() }
        assertEquals(true, (saved.calls.single().second as? it.zennenor.myecomap.android.model.SOAPParser)?.rows)
        // Clearing holder data makes the billing screen fetch it again, so the field shows what
        // the server stored.
        SessionData.remove("SD_DatiTitolare")
        a.onBackPressed(); Backend.waitFor { true }
        a.row(1)
        assertEquals(code, a.edit().fields()[a.getString(R.string.pec_codice_destinatario)]!!.text.toString())
    }

    @Test
    fun aPasswordChangeReachesTheStandInIsRememberedAndToldBySms() {
        val a = openHome()
        val login = app.getSharedPreferences("login_data", Context.MODE_PRIVATE)
        // A different remembered password, so the check below shows that the save overwrote it.
        login.edit().putString("LoginPassword", "before").apply()
        a.header(R.id.icon_datipersonali)
        a.row(1)
        val f = a.edit()
        // The same password again, so that the other tests' logins keep working.
        f.fields()[a.getString(R.string.nuova_password)]!!.setText("password1")
        f.fields()[a.getString(R.string.conferma_password)]!!.setText("password1")
        val changed = Heard("cambiaPassword")
        val sms = Heard("inviaSMS_cambiaPassword")
        f.save()
        Backend.waitFor { changed.calls.isNotEmpty() && sms.calls.isNotEmpty() }
        assertEquals("OK", (changed.calls.single().second as? it.zennenor.myecomap.android.model.SOAPParser)?.rows)
        // The request carries the MD5 of the new password, and the same hash replaces the
        // remembered LoginPassword.
        assertEquals(md5("password1"), changed.calls.single().first!!["Password"])
        assertEquals(md5("password1"), login.getString("LoginPassword", null))
        // The SMS text includes the member's name, and after the save the personal profile menu is
        // back on top.
        assertTrue(sms.calls.single().first!!["Testo"].toString().contains("Mario"))
        assertTrue(a.current() is ProfiloPersonaleFragment)
    }

    @Test
    fun aPendingConsentForcesThePrivacyScreenWhoseAnswerReachesTheStandIn() {
        val a = openHome("MRXODV29M34N312A", "password5")
        // This member has a pending consent, so opening home starts the privacy activity, which is
        // then built from that intent.
        val forced = shadowOf(a).nextStartedActivity
        assertEquals(ImpostazioniPrivacyActivity::class.java.name, forced.component!!.className)
        val p = Robolectric.buildActivity(ImpostazioniPrivacyActivity::class.java, forced).setup().get()
        val f = p.supportFragmentManager.findFragmentById(R.id.content_frame) as EditPersonalDataFragment
        Backend.waitFor { f.list.childCount > 0 }
        assertEquals(a.getString(R.string.privacy_settings_title), f.title.text)
        // Back doesn't finish the forced screen, because the consent must be answered first.
        p.onBackPressed()
        assertFalse(p.isFinishing)
        assertEquals("Marketing", f.list.findViewById<TextView>(R.id.title).text)
        val consent = f.list.findViewById<SwitchMaterial>(R.id.consent_switch)
        assertTrue(consent.isChecked)
        // The pending consent must be answered: saving is possible untouched.
        val save = f.list.findViewById<Button>(R.id.save_button)
        assertTrue(save.isEnabled)
        consent.isChecked = false
        StartApp.screenshot(p, "home-privacy-forced")
        val answered = Heard("aggiornaConsensi")
        val sms = Heard("inviaSMS_aggiornaConsensi")
        save.performClick()
        Backend.waitFor { p.isFinishing && sms.calls.isNotEmpty() }
        // Unchecking the switch makes the save send NegaConsenso as 1. Saving finishes the
        // activity and sends an SMS.
        assertEquals(1, answered.calls.single().first!!["NegaConsenso"])

        // The profile's privacy screen reads the denied consent back from the stand-in.
        a.header(R.id.icon_datipersonali)
        // Row 3 of the personal menu is the privacy screen, which reads the denied consent back
        // with the switch unchecked.
        a.row(3)
        assertFalse(a.edit().list.findViewById<SwitchMaterial>(R.id.consent_switch).isChecked)
    }

    /** A valid Italian IBAN not yet used: CIN, ABI, CAB and a 12-digit account, check digits by mod 97. */
    private fun newIban(): String {
        // A fixed CIN, ABI and CAB followed by twelve clock digits, zero-padded.
        val bban = "X0542811101" + (System.nanoTime() % 1_000_000_000_000).toString().padStart(12, '0')
        val digits = (bban + "IT00").map { Character.getNumericValue(it) }.joinToString("")
        // The check digits are 98 minus that number mod 97, padded to two: a remainder of 96 gives
        // 02, and a remainder of 1 gives 97.
        return "IT" + (98 - BigInteger(digits).mod(BigInteger.valueOf(97)).toInt()).toString().padStart(2, '0') + bban
    }

    private fun EditPersonalDataFragment.iban(iban: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.iban)?.text == iban }

    /**
     * A row is primary when its default icon is visible.
     */
    private fun View.isPrimary() = findViewById<ImageView>(R.id.default_iban).visibility == View.VISIBLE

    @Test
    fun anAddedIbanIsListedCanBeMadePrimaryAndDeleted() {
        val a = openHome("VRSNPI70P61S160M", "password2")
        a.header(R.id.icon_datipersonali)
        a.row(2)
        val bank = a.edit()
        val first = "IT40S0542811101000000654321"
        // The member's existing IBAN starts as primary.
        assertTrue(bank.iban(first)!!.isPrimary())
        bank.addItem.performClick(); Backend.waitFor { true }
        val add = a.edit()
        val iban = newIban()
        add.fields()[a.getString(R.string.profile_iban_holder)]!!.setText("Luigi Verdi")
        add.fields()[a.getString(R.string.profile_iban_number)]!!.setText(iban)
        add.save(R.id.add_iban)
        // After the save the bank list returns and must show the new IBAN, not yet primary.
        Backend.waitFor { a.current() is DatiBancariFragment && (a.current() as EditPersonalDataFragment).iban(iban) != null }
        val list = a.current() as EditPersonalDataFragment
        assertFalse(list.iban(iban)!!.isPrimary())

        list.iban(iban)!!.findViewById<Button>(R.id.make_default).performClick()
        // Making the new IBAN primary clears the mark on the old one. Switching back then restores
        // the starting state.
        Backend.waitFor { list.iban(iban)?.isPrimary() == true }
        assertFalse(list.iban(first)!!.isPrimary())
        StartApp.screenshot(a, "home-iban-list")
        list.iban(first)!!.findViewById<Button>(R.id.make_default).performClick()
        Backend.waitFor { list.iban(first)?.isPrimary() == true }

        list.iban(iban)!!.findViewById<Button>(R.id.delete).performClick()
        // Deleting asks for confirmation, and the positive button confirms. Only the new IBAN
        // disappears.
        latestAlert()!!.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        Backend.waitFor { list.iban(iban) == null && list.iban(first) != null }
    }
}
