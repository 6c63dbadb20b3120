/*
 * Hosts ImpostazioniPrivacyFragment in the content_frame container and swallows the back button,
 * so the screen cannot be left with the back key.
 */
package it.zennenor.myecomap.android

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import it.zennenor.myecomap.android.sections.home.ImpostazioniPrivacyFragment

/**
 * ImpostazioniPrivacyActivity contiene le preferenze utente relative alla privacy
 */
class ImpostazioniPrivacyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_privacy)

        val fragment: Fragment = ImpostazioniPrivacyFragment()
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // replace removes any fragment already in content_frame. If the activity is recreated,
        // onCreate runs again and installs a fresh instance.
        transaction.replace(R.id.content_frame, fragment)
        transaction.show(fragment)
        transaction.commit()
    }

    /**
     * Back presses do nothing, so the activity stays until something calls finish on it.
     */
    override fun onBackPressed() = Unit
}
