/*
 * Acts as the start screen and has no layout of its own. It copies four push-related extras into
 * fields, initialises the configuration and section managers with fixed arguments, and then routes
 * the user onward. Users without both stored credentials go to LoginActivity. Everyone else goes
 * to MainActivity, with the push extras forwarded. It finishes itself on either path.
 */
package it.zennenor.myecomap.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import it.norrezo.android.appengine.library.configuration.ConfigurationManager
import it.norrezo.android.appengine.library.configuration.SectionManager

class LaunchActivity : AppCompatActivity()
{
    /**
     * These fields carry the incoming extras from onCreate to loadNextActivity; null means the
     * extra was absent.
     */
    var idNotifica: String? = null
    var idTicket: String? = null
    var pushMessage: String? = null
    var pushTitle: String? = null

    private fun loadNextActivity()
    {
        val loginPreferences = getSharedPreferences("login_data", Context.MODE_PRIVATE)
        // Both keys must be present. If either is missing, for example a saved password without
        // the fiscal code, the user is sent to login.
        if(loginPreferences?.getString("LoginCodiceFiscale",null) == null || loginPreferences?.getString("LoginPassword",null) == null)
        {
            // Inizio l'activity di login
            val loginIntent = Intent(this, LoginActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity if one
            // is on the stack, instead of stacking a new copy.
            loginIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(loginIntent)
            finish()
        }
        else
        {
            // Inizio l'activity principale dell'App
            val mainIntent = Intent(this, MainActivity::class.java)
            mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            if(pushTitle != null)
            {
                mainIntent.putExtra("Arg_PushTitle", pushTitle)
            }
            if(pushMessage != null)
            {
                mainIntent.putExtra("Arg_PushMessage", pushMessage)
            }
            // A ticket id takes precedence: if both ids arrive, only Arg_IdTicket is forwarded and
            // the notification id is dropped.
            if(idNotifica != null || idTicket != null)
            {
                if (idTicket != null) {
                    mainIntent.putExtra("Arg_IdTicket", idTicket)
                } else if (idNotifica != null) {
                    mainIntent.putExtra("Arg_IdNotifica", idNotifica)
                }
            }
            startActivity(mainIntent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        idNotifica = intent.getStringExtra("Arg_IdNotifica")
        idTicket = intent.getStringExtra("Arg_IdTicket")
        pushTitle = intent.getStringExtra("Arg_PushTitle")
        pushMessage = intent.getStringExtra("Arg_PushMessage")

        // Both managers are initialised before loadNextActivity, so they are ready by the time the
        // next activity starts.
        ConfigurationManager.init(true, "PROD")
        SectionManager.init(true)

        loadNextActivity()
    }
}
