/*
 * Runs the app from its launcher intent with Backend serving it. Each activity is built from the
 * intent the previous one started, until an activity starts nothing. The last activity reached
 * then has its visible texts printed and its window saved as a PNG. The companion's screenTexts
 * and screenshot are also reused by other tests, to read dialogs and screens.
 */
package it.zennenor.myecomap.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README, ./start.sh): opens the app from its launcher activity as the system does,
 * follows the activities it starts, prints the texts of the screen it reaches and saves it as
 * target/start-screen.png. Not named *Test: it runs only when asked for (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        // Backend is started before any activity, so the app's first calls already have a server
        // to answer them.
        Backend.start()
        val app = RuntimeEnvironment.getApplication()
        // This is the intent the system launcher would use; !! fails if the package declares no
        // launcher activity.
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity? = null
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            println("Opening ${type.simpleName}")
            activity = Robolectric.buildActivity(type, intent).setup().get()
            // Only the first intent each activity starts is followed, and the loop keeps the last
            // activity built.
            intent = shadowOf(activity).nextStartedActivity ?: break
        }
        Backend.waitFor { true }
        println("Screen of ${activity!!.javaClass.simpleName}:")
        screenTexts(activity.window.decorView).forEach { println("  $it") }
        println("Screenshot: " + screenshot(activity, "start-screen").path)
    }

    companion object {
        /** The texts (and empty fields' hints) of the views that show on the screen. */
        fun screenTexts(view: View): List<String> {
            // A view that is hidden, or has no visible rectangle on screen, contributes nothing,
            // and neither do its children.
            if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return emptyList()
            if (view is ViewGroup) return (0 until view.childCount).flatMap { screenTexts(view.getChildAt(it)) }
            // An empty EditText reports its hint, and any other TextView reports its text. Views
            // that are not TextViews give null, which the next line drops.
            val text = (view as? TextView)?.let { if (it is EditText && it.text.isEmpty()) it.hint else it.text }
            // Newlines become spaces so that each text prints on one line.
            return if (text.isNullOrBlank()) emptyList() else listOf(text.toString().replace("\n", " "))
        }

        /** Draws the activity's window into target/<name>.png. */
        fun screenshot(activity: Activity, name: String): File {
            val root = activity.window.decorView
            // createBitmap throws on a zero width or height, so the window must already be laid
            // out. The qualifiers make it 400x760 dp at xhdpi, which is 800x1520 px.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The path is relative to the working directory, so target/ must already exist there.
            return File("target/$name.png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        }
    }
}
