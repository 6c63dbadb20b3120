/*
 * Covers the configuration layer. It checks how EnvironmentManager maps names to environments,
 * that the encrypted configuration loads into the same model as the clear one, and the AES
 * helper's round trip.
 */
package it.norrezo.android.appengine.library

import org.robolectric.RuntimeEnvironment
import it.norrezo.android.appengine.library.common.AESEncyption
import it.norrezo.android.appengine.library.configuration.ConfigurationManager
import it.norrezo.android.appengine.library.configuration.EnvironmentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {

    @Test
    fun environmentNamesMapCaseInsensitivelyAndUnknownOnesThrow() {
        // Lower-case "stage" selects STAGE and no name selects PROD; an unknown name throws
        // instead of falling back to a default.
        assertEquals(EnvironmentManager.AppEnvironment.STAGE, EnvironmentManager("stage").currentEnvironment)
        assertEquals(EnvironmentManager.AppEnvironment.PROD, EnvironmentManager().currentEnvironment)
        assertThrows(IllegalArgumentException::class.java) { EnvironmentManager("test") }
    }

    @Test
    fun encryptedConfigurationLoadsLikeTheClearOne() {
        ConfigurationManager.init(false, "PROD", RuntimeEnvironment.getApplication())
        val clear = ConfigurationManager.model
        // The encrypted load passes no context, so it runs after the clear load has been given the
        // application; the two models must be equal.
        ConfigurationManager.init(true, "PROD")
        assertEquals(clear, ConfigurationManager.model)
        assertEquals("Login_2021", ConfigurationManager.model.api!!["ecomaponline"]!!.endpoints["login"])
    }

    @Test
    fun aesRoundTripAndForeignText() {
        val text = "{\"api\": \"àé\"}"
        // The round trip uses accented characters, so non-ASCII text must survive it; text that
        // encrypt did not produce decrypts to null rather than throwing.
        assertEquals(text, AESEncyption.decrypt(AESEncyption.encrypt(text)!!))
        assertNull(AESEncyption.decrypt("bm90IGVuY3J5cHRlZA=="))
    }
}
