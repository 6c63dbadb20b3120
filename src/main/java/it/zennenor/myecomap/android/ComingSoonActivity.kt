/*
 * Shows a static notice whose body comes from an HTML string resource, with the action bar hidden.
 * The user has three ways out: a button that opens a web page in an external viewer, a close icon,
 * and a downward swipe on the root container. The close icon and the swipe both just finish the
 * activity.
 */
package it.zennenor.myecomap.android

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import it.zennenor.myecomap.android.common.OnSwipeTouchListener

class ComingSoonActivity : AppCompatActivity()
{
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_comingsoon)
        supportActionBar?.hide()
        supportActionBar?.setDisplayUseLogoEnabled(false)

        val description: TextView = findViewById(R.id.description)

        // Html.fromHtml with a flags argument exists only from API 24 (N), so older devices fall
        // back to the one-argument form, which parses the same string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            description.text = Html.fromHtml(resources.getString(R.string.comingsoon_text), Html.FROM_HTML_MODE_COMPACT)
        }
        else
        {
            @Suppress("DEPRECATION")
            description.text = Html.fromHtml(resources.getString(R.string.comingsoon_text))
        }

        val buttonConnect: Button = findViewById(R.id.button_connect)
        buttonConnect.setOnClickListener {
            // An ACTION_VIEW intent with an http URI leaves the choice of app to the system,
            // normally a browser; this activity stays in the back stack underneath.
            val myIntent = Intent(Intent.ACTION_VIEW)
            myIntent.data = Uri.parse("https://www.company.example")
            startActivity(myIntent)
        }

        findViewById<ImageView>(R.id.close).setOnClickListener {
            finish()
        }

        // Only onSwipeDown is overridden, so other gestures on the container keep whatever
        // OnSwipeTouchListener does by default.
        findViewById<ConstraintLayout>(R.id.container).setOnTouchListener(object: OnSwipeTouchListener(this) {
            override fun onSwipeDown() {
                super.onSwipeDown()
                finish()
            }
        })
    }
}
