/*
 * Launches the local backend server as a child JVM when nothing answers on its port. It also
 * drives the Robolectric main looper so tests can wait for the results that background requests
 * post to it.
 */
package it.zennenor.myecomap.android

import android.os.Looper
import it.norrezo.android.appengine.library.apiclient.APIClient
import it.norrezo.android.appengine.library.common.SessionData
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.net.Socket

/**
 * Starts the stand-in backend of stubs/backend once per test run, on the port that the app's
 * configuration names, and lets tests wait for results that arrive on the main looper.
 */
object Backend {
    const val PORT = 18080
    const val URL = "http://localhost:$PORT/"

    /**
     * Probes by opening and closing a TCP connection; any IOException, such as a refused
     * connection, counts as down.
     */
    private fun isUp(port: Int) = try {
        Socket("localhost", port).close(); true
    } catch (e: IOException) {
        false
    }

    /**
     * Synchronized so that two callers cannot both find the port closed and launch two servers; a
     * server that already answers is reused.
     */
    @Synchronized
    fun start() {
        if (!isUp(PORT)) launch(PORT, File("target/backend.log"))
    }

    /** Starts a stand-in of this tree on the port, stopped when the test JVM ends; returns once it answers. */
    fun launch(port: Int, log: File) {
        val java = File(System.getProperty("java.home"), "bin/java").path
        // Uses the java launcher's single-file source mode, so the server's .java file runs
        // without a separate compile step; paths are relative to the working directory.
        val process = ProcessBuilder(java, "stubs/backend/BackendServer.java", port.toString())
            .redirectErrorStream(true)
            .redirectOutput(log)
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // Polls every 100 ms. The check fails as soon as the process exits, or once 60 s have
        // passed, and names the log in its message.
        val until = System.currentTimeMillis() + 60_000
        while (!isUp(port)) {
            check(process.isAlive && System.currentTimeMillis() < until) { "stand-in backend did not start, see $log" }
            Thread.sleep(100)
        }
    }

    /**
     * Starts the stand-in and clears the app's process-wide state (requests, observers, session
     * data), which outlives each test's application.
     */
    fun startFresh() {
        start()
        APIClient.removeAll()
        SessionData.removeAll()
    }

    /** Runs the main looper until done() holds; fails after timeoutMs. */
    fun waitFor(timeoutMs: Long = 30_000, done: () -> Boolean) {
        val until = System.currentTimeMillis() + timeoutMs
        while (true) {
            // idle() runs everything queued on the main looper, so callbacks posted by background
            // threads run here on the test thread before done() is checked; waitFor { true } is
            // therefore a single flush.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > until) throw AssertionError("timed out")
            Thread.sleep(20)
        }
    }
}
