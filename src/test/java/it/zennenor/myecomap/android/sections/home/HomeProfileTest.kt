package it.zennenor.myecomap.android.sections.home

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import it.norrezo.android.appengine.library.apiclient.APIClient
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.configuration.md5
import it.zennenor.myecomap.android.Backend
import it.zennenor.myecomap.android.LaunchActivity
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.StartApp
import it.zennenor.myecomap.android.login.LoginActivityTest.Heard
import it.zennenor.myecomap.android.model.DatiTitolare
import it.zennenor.myecomap.android.model.Rivendita
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Home tab J6-J15: the profile and rivendita menus and their edit screens, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeProfileTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.start()
        APIClient.removeAll()
        SessionData.removeAll()
    }

    /** A remembered member opens the app: the launcher starts MainActivity, whose home tab logs in and loads. */
    private fun openHome(cf: String = "RSSMRA80A01H501U", password: String = "password1"): MainActivity {
        app.getSharedPreferences("login_data", Context.MODE_PRIVATE).edit()
            .putString("LoginCodiceFiscale", cf).putString("LoginPassword", md5(password)).apply()
        app.getSharedPreferences("ui_preferences", Context.MODE_PRIVATE).edit().putBoolean("OnboardingViewShown", true).apply()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(launch).nextStartedActivity).setup().get()
        Backend.waitFor { SessionData["SD_Dashboard"] != null && SessionData["SD_DatiTitolare"] != null && !APIClient.isPerformingAction("dashboard2020") }
        jvmDates()
        return main
    }

    /**
     * The birth date's "+01:00" offset is read with SimpleDateFormat's ZZZZZ, which Android's ICU
     * parses and the JVM's java.text (used under Robolectric) does not: the cached copy gets the
     * "+0100" form both read.
     */
    private fun jvmDates() {
        (SessionData["SD_DatiTitolare"] as? DatiTitolare)?.let { it.dataNascita = it.dataNascita?.replace(Regex("([+-]\\d\\d):(\\d\\d)$"), "$1$2") }
    }

    private fun MainActivity.current(): Fragment =
        supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().first { it.isVisible }.childFragmentManager.primaryNavigationFragment!!

    private fun MainActivity.header(id: Int) = findViewById<View>(id).performClick().also { Backend.waitFor { true } }

    private fun MainActivity.row(position: Int) {
        val list = current().requireView().findViewById<RecyclerView>(R.id.list)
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

    private fun EditPersonalDataFragment.reasons(): List<String> =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.reason) }
            .filter { it.visibility == View.VISIBLE }.map { it.text.toString() }

    private fun MainActivity.edit(): EditPersonalDataFragment =
        (current() as EditPersonalDataFragment).also { f -> Backend.waitFor { f.list.childCount > 0 } }

    private fun EditPersonalDataFragment.save(id: Int = R.id.save_button) {
        list.findViewById<View>(id).performClick()
        Backend.waitFor { true }
    }

    @Test
    fun personalDataAreShownAndTheirSaveReachesTheStandIn() {
        val a = openHome("VRDLGU75B02F205X", "password2")
        a.header(R.id.icon_datipersonali)
        val menu = a.current() as ProfiloPersonaleFragment
        assertEquals(a.getString(R.string.personal_profile_title), menu.title.text)
        a.row(0)
        val f = a.edit()
        assertEquals(a.getString(R.string.personal_profile_modifica_dati), f.title.text)
        val fields = f.fields()
        assertEquals("Luigi Verdi", fields[a.getString(R.string.nome_cognome)]!!.text.toString())
        assertEquals("VRDLGU75B02F205X", fields[a.getString(R.string.codice_fiscale)]!!.text.toString())
        val fax = "02" + (System.nanoTime() % 10_000_000)
        fields[a.getString(R.string.fax)]!!.setText(fax)
        val saved = Heard("aggiornaProfiloPersonale")
        f.save()
        Backend.waitFor { saved.calls.isNotEmpty() && !APIClient.isPerformingAction("aggiornaProfiloPersonale") }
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
    fun theFormsCheckTheirFieldsAndSendNothingWrong() {
        val a = openHome()
        a.header(R.id.icon_datipersonali)
        a.row(1)
        val password = a.edit()
        assertEquals(a.getString(R.string.cambio_password_edit_title), password.title.text)
        password.fields()[a.getString(R.string.nuova_password)]!!.setText("secret1")
        password.fields()[a.getString(R.string.conferma_password)]!!.setText("secret2")
        password.save()
        assertEquals(listOf(a.getString(R.string.password_non_coincidono), ""), password.reasons())
        assertTrue(!APIClient.isPerformingAction("cambiaPassword"))

        a.onBackPressed(); Backend.waitFor { true }
        a.row(2)
        val bank = a.edit()
        assertEquals(View.VISIBLE, bank.addItem.visibility)
        bank.addItem.performClick(); Backend.waitFor { true }
        val add = a.edit()
        assertEquals(a.getString(R.string.profile_add_iban_title), add.title.text)
        val iban = add.fields()[a.getString(R.string.profile_iban_number)]!!
        iban.setText("DE89370400440532013000")
        add.save(R.id.add_iban)
        assertEquals(listOf(a.getString(R.string.campo_obbligatorio), a.getString(R.string.iban_non_italiano)), add.reasons())
        add.fields()[a.getString(R.string.profile_iban_holder)]!!.setText("Mario Rossi")
        iban.setText("IT60X0542811101000000123457")
        add.save(R.id.add_iban)
        assertEquals(listOf(a.getString(R.string.iban_non_valido)), add.reasons())
        assertTrue(!APIClient.isPerformingAction("aggiungiIban"))
    }

    @Test
    fun changingRivenditaMakesItCurrentPopsToHomeAndReloadsTheDashboard() {
        val a = openHome()
        val before = SessionData["SD_CurrentRivendita"] as Rivendita
        a.header(R.id.icon_datirivendita)
        a.row(2)
        val list = a.current().requireView().findViewById<RecyclerView>(R.id.list)
        val other = (SessionData["SD_ElencoRivendite"] as List<*>).indexOfFirst { (it as Rivendita).idRivendita != before.idRivendita }
        a.row(other)
        Backend.waitFor { SessionData["SD_Dashboard"] != null && !APIClient.isPerformingAction("dashboard2020") }
        val now = SessionData["SD_CurrentRivendita"] as Rivendita
        assertTrue(now.idRivendita != before.idRivendita)
        assertEquals(now.idRivendita, app.getSharedPreferences("rivendita_data", Context.MODE_PRIVATE).getInt("LastRivenditaViewed", 0))
        // The dot moved to the chosen row.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(other)!!.itemView.findViewById<View>(R.id.dot).visibility)
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1 - other)!!.itemView.findViewById<View>(R.id.dot).visibility)
        a.onBackPressed(); a.onBackPressed(); Backend.waitFor { a.current() is HomeFragment }
        StartApp.screenshot(a, "home-after-change")
    }
}
