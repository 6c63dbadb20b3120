/*
 * Starts LaunchActivity from the app's launcher intent, carrying push extras, and checks where it
 * sends the user. With only LoginCodiceFiscale stored it opens login. With LoginPassword stored as
 * well it opens MainActivity and forwards the push.
 */
package it.zennenor.myecomap.android

import android.content.Context
import android.content.Intent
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

/** J1: the launcher routes to login, or with stored credentials to MainActivity with the push. */
@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    /**
     * The push carries both a ticket id and a notification id, so the second test can see which of
     * the two is forwarded.
     */
    private val push = Intent().putExtra("Arg_PushTitle", "Nuovo messaggio").putExtra("Arg_PushMessage", "Risposta")
        .putExtra("Arg_IdTicket", "7").putExtra("Arg_IdNotifica", "9")

    private fun launch(): Intent {
        val app = RuntimeEnvironment.getApplication()
        // The intent comes from the package manager, so the test exercises the launcher activity
        // declared in the manifest; the push extras are added on top of it.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtras(push)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java, launch).setup().get()
        // The launcher must finish itself right after setup and leave exactly one next activity to
        // start.
        assertTrue(activity.isFinishing)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun withoutStoredCredentialsTheLauncherOpensLoginAndDropsThePush() {
        RuntimeEnvironment.getApplication().getSharedPreferences("login_data", Context.MODE_PRIVATE).edit()
            .putString("LoginCodiceFiscale", "RSRLWX43Y41X667P").apply()   // a code alone is not enough
        val next = launch()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The login intent has no extras at all, so none of the push is passed on.
        assertNull(next.extras)
    }

    @Test
    fun withStoredCredentialsTheLauncherOpensMainWithThePushAndTheTicketWins() {
        RuntimeEnvironment.getApplication().getSharedPreferences("login_data", Context.MODE_PRIVATE).edit()
            .putString("LoginCodiceFiscale", "RSRLWX43Y41X667P").putString("LoginPassword", "7cf197cdbdcba2557ebe307b005fea20").apply()
        val next = launch()
        assertEquals("it.zennenor.myecomap.android.MainActivity", next.component!!.className)
        // The flags must be exactly CLEAR_TOP plus SINGLE_TOP, so a MainActivity already at the
        // top is reused rather than stacked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, next.flags)
        assertEquals("Nuovo messaggio", next.getStringExtra("Arg_PushTitle"))
        assertEquals("Risposta", next.getStringExtra("Arg_PushMessage"))
        // When both ids are present, Arg_IdTicket is forwarded and Arg_IdNotifica is dropped.
        assertEquals("7", next.getStringExtra("Arg_IdTicket"))
        assertFalse(next.hasExtra("Arg_IdNotifica"))
    }
}
