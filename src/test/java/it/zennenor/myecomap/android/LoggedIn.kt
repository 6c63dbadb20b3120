/*
 * Builds a signed-in MainActivity the way a returning member gets one. It writes the remembered
 * credentials, runs LaunchActivity and opens the activity it starts, using that same intent. It
 * then pumps the looper until the ready condition holds and returns the controller, so tests can
 * drive the lifecycle further.
 */
package it.zennenor.myecomap.android

import android.content.Context
import it.norrezo.android.appengine.library.apiclient.APIClient
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.configuration.md5
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Test helper for every area reached from MainActivity: a member whose credentials the login
 * screen remembered opens the app from the launcher; HomeFragment logs in again in the background
 * (LoginViewModel against the stand-in backend) and loads the home dashboard. Returns once the
 * dashboard is in the session (or `ready` holds). Members: see stubs/backend/data.xml. The helpers
 * of sections/Member.kt (shown(), texts(), clickRow()) work on the activity it returns.
 */
object LoggedIn {

    fun mainActivity(
        codiceFiscale: String = "RSSMRA80A01H501U",
        password: String = "password1",
        /** Runs once the session is cleared, before the app starts (e.g. to add APIClient observers). */
        beforeLaunch: () -> Unit = {},
        /** What to wait for: by default the dashboard. */
        ready: () -> Boolean = { SessionData["SD_Dashboard"] != null }
    ): ActivityController<MainActivity> {
        // Clears observers and session data first, so the observers that beforeLaunch adds survive
        // and see the launch's requests.
        Backend.startFresh()
        beforeLaunch()
        val app = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the values are in place before LaunchActivity reads
        // them; rivendita_data is emptied so that nothing from an earlier test carries over.
        app.getSharedPreferences("ui_preferences", Context.MODE_PRIVATE).edit().putBoolean("OnboardingViewShown", true).commit()
        app.getSharedPreferences("rivendita_data", Context.MODE_PRIVATE).edit().clear().commit()
        app.getSharedPreferences("login_data", Context.MODE_PRIVATE).edit()
            .putString("LoginCodiceFiscale", codiceFiscale).putString("LoginPassword", md5(password)).commit()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val intent = shadowOf(launch).nextStartedActivity
        // Fails and shows the actual intent if the launcher went anywhere else, such as the login
        // screen.
        check(intent.component?.className == MainActivity::class.java.name) { "the launcher opened $intent" }
        // Opening MainActivity with the launcher's own intent keeps that intent's extras and
        // flags, as a real start would.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        Backend.waitFor(done = ready)
        return main
    }
}
