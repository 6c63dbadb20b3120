/*
 * Drives LoginActivity as the user reaches it, through LaunchActivity, against Backend. It covers
 * the onboarding pagers, login, validation warnings and password recovery with its SMS. A
 * SharedPreferences flag chooses whether onboarding pages are shown. Fragment helpers click inside
 * the current pager page, then wait on Backend so that any request started has been answered.
 * Heard records each call of one API action, and dialogTexts reads the latest showing dialog
 * through StartApp.screenTexts. Outcomes are checked in SessionData, SharedPreferences and the
 * intents the activity starts.
 */
package it.zennenor.myecomap.android.login

import android.content.Context
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import it.norrezo.android.appengine.library.apiclient.APIClient
import it.norrezo.android.appengine.library.apiclient.HttpRequestError
import it.norrezo.android.appengine.library.apiclient.HttpRequestObserver
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.configuration.md5
import it.zennenor.myecomap.android.Backend
import it.zennenor.myecomap.android.LaunchActivity
import it.zennenor.myecomap.android.LoginActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.StartApp
import it.zennenor.myecomap.android.common.CustomTypefaceSpan
import it.zennenor.myecomap.android.common.ViewPagerCustomDuration
import it.zennenor.myecomap.android.login.ui.LoginImageFragment
import it.zennenor.myecomap.android.login.ui.LoginTextFragment
import it.zennenor.myecomap.android.login.ui.RecuperaPasswordTextFragment
import it.zennenor.myecomap.android.login.ui.Step1TextFragment
import it.zennenor.myecomap.android.login.ui.Step2TextFragment
import it.zennenor.myecomap.android.login.ui.Step3TextFragment
import it.zennenor.myecomap.android.login.ui.Step4TextFragment
import it.zennenor.myecomap.android.model.Login_RecuperoResponse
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

/** J2 onboarding, J3 login, J4 password recovery, through LoginActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /** What the app's calls of one action answered: (parameters, response). */
    class Heard(action: String) : HttpRequestObserver {
        // Each entry pairs the request parameters with either the parsed response or the
        // HttpRequestError, in arrival order.
        val calls = mutableListOf<Pair<Map<String, Any>?, Any?>>()
        // The observer is registered on construction, so a Heard must exist before the action runs
        // or its calls are missed.
        init { APIClient.addObserver(action, this) }
        override fun onRequestFailed(action: String, parameters: Map<String, Any>?, error: HttpRequestError?) { calls += parameters to error }
        override fun onRequestSucceeded(action: String, parameters: Map<String, Any>?, response: Any?) { calls += parameters to response }
    }

    @Before
    fun setUp() {
        // Every test opens activities that call Backend, so Backend is started fresh first.
        Backend.startFresh()
    }

    private fun open(onboarded: Boolean = false): LoginActivity {
        // The flag must be written before LaunchActivity runs. apply() updates the in-memory
        // preferences at once, so the later read sees it.
        app.getSharedPreferences("ui_preferences", Context.MODE_PRIVATE).edit().putBoolean("OnboardingViewShown", onboarded).apply()
        // As the user reaches it: the launcher (which reads the configuration) starts it.
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // The intent LaunchActivity started is reused as it is, so LoginActivity gets whatever
        // extras the launcher put in it.
        val intent = shadowOf(launch).nextStartedActivity
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get().also { Backend.waitFor { true } }
    }

    private inline fun <reified F : Fragment> LoginActivity.page(): View =
        supportFragmentManager.fragments.filterIsInstance<F>().single().requireView()

    private inline fun <reified F : Fragment> LoginActivity.click(id: Int) {
        page<F>().findViewById<View>(id).performClick()
        // Waiting after each click lets any request the click started be answered before the test
        // checks or clicks again.
        Backend.waitFor { true }
    }

    private fun LoginActivity.texts() = findViewById<ViewPagerCustomDuration>(R.id.texts)
    private fun LoginActivity.images() = findViewById<ViewPagerCustomDuration>(R.id.images)

    /**
     * Four next clicks go from the first onboarding step to the login page. This only works when
     * the activity was opened without the onboarded flag.
     */
    private fun LoginActivity.toLoginPage() {
        click<Step1TextFragment>(R.id.button_next)
        click<Step2TextFragment>(R.id.button_next)
        click<Step3TextFragment>(R.id.button_next)
        click<Step4TextFragment>(R.id.button_next)
    }

    private fun LoginActivity.type(id: Int, text: String) = findViewById<TextInputEditText>(id).setText(text)

    /** The bold (poppins_bold) part of a title. */
    private fun boldPart(title: TextView): String {
        val text = title.text as Spanned
        // A title is expected to hold exactly one CustomTypefaceSpan, the bold part.
        val span = text.getSpans(0, text.length, CustomTypefaceSpan::class.java).single()
        return text.substring(text.getSpanStart(span), text.getSpanEnd(span))
    }

    /** The texts of the dialog on top, title first. */
    private fun dialogTexts(): List<String> =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { StartApp.screenTexts(it.window!!.decorView) } ?: emptyList()

    @Test
    fun onboardingMovesBothPagersAndTheDotsThroughFourStepsToLogin() {
        val a = open()
        val tabs = a.findViewById<TabLayout>(R.id.pagecontrol)
        // Without onboarding, the text pager holds 6 pages (4 steps, login, recovery), the image
        // pager 5 (4 steps, login), and the dots 4, one per step.
        assertEquals(listOf(6, 5, 4), listOf(a.texts().adapter!!.count, a.images().adapter!!.count, tabs.tabCount))
        assertEquals("myZENNENOR", boldPart(a.page<Step1TextFragment>().findViewById(R.id.title)))

        a.click<Step1TextFragment>(R.id.button_next)
        // One next click moves both pagers and the selected dot together, from 0 to 1.
        assertEquals(listOf(1, 1, 1), listOf(a.texts().currentItem, a.images().currentItem, tabs.selectedTabPosition))
        assertEquals("Facilità", boldPart(a.page<Step2TextFragment>().findViewById(R.id.title)))
        a.click<Step2TextFragment>(R.id.button_prev)
        assertEquals(listOf(0, 0, 0), listOf(a.texts().currentItem, a.images().currentItem, tabs.selectedTabPosition))

        a.click<Step1TextFragment>(R.id.button_next)
        a.click<Step2TextFragment>(R.id.button_next)
        a.click<Step3TextFragment>(R.id.button_next)
        assertEquals(listOf(3, 3, 3), listOf(a.texts().currentItem, a.images().currentItem, tabs.selectedTabPosition))
        assertEquals("chiedere?", boldPart(a.page<Step4TextFragment>().findViewById(R.id.title)))
        a.click<Step4TextFragment>(R.id.button_next)
        assertEquals(listOf(4, 4), listOf(a.texts().currentItem, a.images().currentItem))
        // On the login page, position 4, the dots are hidden because there are only four steps.
        assertEquals(View.GONE, tabs.visibility)
        assertEquals("myZENNENOR", boldPart(a.page<LoginImageFragment>().findViewById(R.id.title)))
        assertTrue(a.page<LoginTextFragment>().isShown)
    }

    @Test
    fun onceOnboardedLoginOpensOnTheLoginPageWithRecoveryBesideIt() {
        val a = open(onboarded = true)
        // Once onboarded, only login and recovery remain as text pages, and login as the only
        // image page.
        assertEquals(listOf(2, 1), listOf(a.texts().adapter!!.count, a.images().adapter!!.count))
        assertEquals(View.GONE, a.findViewById<TabLayout>(R.id.pagecontrol).visibility)
        assertEquals(0, a.texts().currentItem)
        a.click<LoginTextFragment>(R.id.password_forgotten)
        assertEquals(1, a.texts().currentItem)
        a.click<RecuperaPasswordTextFragment>(R.id.button_prev)
        assertEquals(0, a.texts().currentItem)
    }

    @Test
    fun loginWithAMemberStoresTheUserAndTheCredentialsAndOpensMain() {
        val a = open()
        a.toLoginPage()
        a.type(R.id.username, "RSSMRA80A01H501U")
        a.type(R.id.password, "password1")
        // The checkbox is ticked, and the credentials are expected in login_data afterwards.
        a.page<LoginTextFragment>().findViewById<View>(R.id.checkbox).performClick()
        a.click<LoginTextFragment>(R.id.button_login)
        Backend.waitFor { shadowOf(a).peekNextStartedActivity() != null }

        val next = shadowOf(a).nextStartedActivity
        assertEquals("it.zennenor.myecomap.android.MainActivity", next.component!!.className)
        assertTrue(a.isFinishing)
        assertEquals(Utente("RSSMRA80A01H501U", 1, false), SessionData["SD_UtenteLoggato"])
        val stored = app.getSharedPreferences("login_data", Context.MODE_PRIVATE)
        assertEquals("RSSMRA80A01H501U", stored.getString("LoginCodiceFiscale", null))
        // The password is stored as its md5 hash, not as typed.
        assertEquals(md5("password1"), stored.getString("LoginPassword", null))
        // A successful login also sets the onboarding flag, so later launches skip the steps.
        assertTrue(app.getSharedPreferences("ui_preferences", Context.MODE_PRIVATE).getBoolean("OnboardingViewShown", false))
    }

    @Test
    fun aWrongPasswordIsToldAndNothingIsStored() {
        val a = open(onboarded = true)
        a.type(R.id.username, "RSSMRA80A01H501U")
        a.type(R.id.password, "password2")
        a.page<LoginTextFragment>().findViewById<View>(R.id.checkbox).performClick()
        a.click<LoginTextFragment>(R.id.button_login)
        Backend.waitFor { dialogTexts().contains(a.getString(R.string.login_wrong_username_or_password)) }
        // The first dialog is dismissed so that the next wait matches only the dialog from the
        // second attempt.
        ShadowDialog.getLatestDialog().dismiss()
        // A member type the app does not know is an error too.
        a.type(R.id.username, "GLLMRC88H10A662W")
        a.type(R.id.password, "password6")
        a.click<LoginTextFragment>(R.id.button_login)
        Backend.waitFor { dialogTexts().contains(a.getString(R.string.error_while_loading)) }

        // Neither failure starts an activity, sets the session user or stores a password, even
        // though the checkbox was ticked on the first try.
        assertNull(shadowOf(a).nextStartedActivity)
        assertNull(SessionData["SD_UtenteLoggato"])
        assertFalse(app.getSharedPreferences("login_data", Context.MODE_PRIVATE).contains("LoginPassword"))
    }

    @Test
    fun emptyFieldsAreWarnedAboutAndNothingIsSent() {
        val a = open(onboarded = true)
        a.type(R.id.username, "RSSMRA80A01H501U")
        // A password of only spaces counts as empty.
        a.type(R.id.password, "  ")
        a.click<LoginTextFragment>(R.id.button_login)
        // The warning dialog shows title, message and its OK button, in that order.
        assertEquals(listOf(a.getString(R.string.warning), a.getString(R.string.login_insert_all_fields), "OK"), dialogTexts())
        ShadowDialog.getLatestDialog().dismiss()

        a.click<LoginTextFragment>(R.id.password_forgotten)
        a.click<RecuperaPasswordTextFragment>(R.id.button_recupera)
        assertEquals(listOf(a.getString(R.string.warning), a.getString(R.string.login_insert_fiscal_code), "OK"), dialogTexts())
        // Validation stops both actions before any request is made, so neither is in flight.
        assertFalse(APIClient.isPerformingAction("login") || APIClient.isPerformingAction("recuperaPassword"))
    }

    @Test
    fun passwordRecoverySendsTheNewPasswordBySmsAndReturnsToLogin() {
        val recovered = Heard("recuperaPassword")
        val sms = Heard("inviaSMS_recuperaPassword")
        val a = open()
        a.toLoginPage()
        a.click<LoginTextFragment>(R.id.password_forgotten)
        // With the onboarding pages in front, the recovery page is at position 5.
        assertEquals(5, a.texts().currentItem)
        a.type(R.id.codicefiscale, "FRRLCU85D04H501Z")
        a.click<RecuperaPasswordTextFragment>(R.id.button_recupera)
        Backend.waitFor { dialogTexts().contains(a.getString(R.string.recupera_password_success)) }

        // The new password is taken from the recovery response. The SMS must carry the
        // sms_new_password text formatted with it, and must go to the member's mobile number.
        val password = (recovered.calls.single().second as Login_RecuperoResponse).recuperoPassword!!.password!!
        val sent = sms.calls.single().first!!
        assertEquals(a.getString(R.string.sms_new_password, password), sent["Testo"])
        assertEquals("3405556677", sent["Cellulare"])
        // After success the pager returns to the login page at position 4.
        assertEquals(4, a.texts().currentItem)
    }

    @Test
    fun recoveryForAnUnknownFiscalCodeSendsNoSms() {
        val recovered = Heard("recuperaPassword")
        val sms = Heard("inviaSMS_recuperaPassword")
        val a = open(onboarded = true)
        a.click<LoginTextFragment>(R.id.password_forgotten)
        a.type(R.id.codicefiscale, "ZZZZZZ99Z99Z999Z")
        a.click<RecuperaPasswordTextFragment>(R.id.button_recupera)
        Backend.waitFor { recovered.calls.isNotEmpty() }
        // A second wait follows the recovery answer, after which no SMS call may be recorded or
        // still running.
        Backend.waitFor { true }

        // For an unknown fiscal code the response still has recuperoPassword, but its password is
        // null.
        assertNull((recovered.calls.single().second as Login_RecuperoResponse).recuperoPassword!!.password)
        assertTrue(sms.calls.isEmpty() && !APIClient.isPerformingAction("inviaSMS_recuperaPassword"))
        // The pager stays on the recovery page, position 1 when onboarded.
        assertEquals(1, a.texts().currentItem)
    }
}
