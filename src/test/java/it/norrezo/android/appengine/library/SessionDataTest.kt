/*
 * Checks that SessionData observers are keyed. An observer hears updates and errors for its own
 * key only, a set with notify = false reaches nobody, and removeObserver stops all further calls
 * while the value is still stored.
 */
package it.norrezo.android.appengine.library

import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionDataTest {

    private val heard = mutableListOf<String>()
    private val observer = object : SessionDataKeyObserver {
        override fun onSessionDataUpdated(key: String) {
            // Reads the value back inside the callback, so the record shows what was stored at the
            // moment of the notice; the notice comes synchronously during set.
            heard += "$key=${SessionData[key]}"
        }
        override fun onUpdateFailed(key: String, error: Any) {
            heard += "$key!$error"
        }
    }

    /**
     * SessionData is process-wide and outlives each test, so it is emptied before every test.
     */
    @Before
    fun setUp() = SessionData.removeAll()

    @Test
    fun observersHearOnlyTheirKeyUntilRemoved() {
        SessionData.addObserver("SD_A", observer)
        SessionData.set("SD_A", 1)
        SessionData.set("SD_B", 2)
        SessionData.set("SD_A", 3, notify = false)
        SessionData.notifyError("SD_A", "down")
        SessionData.removeObserver(observer)
        SessionData.set("SD_A", 4)
        assertEquals(listOf("SD_A=1", "SD_A!down"), heard)
        assertEquals(4, SessionData["SD_A"])
    }
}
