/*
 * Stores the application context in a companion property when the process's Application is
 * created; the property is null until onCreate has run.
 */
package it.norrezo.android.appengine.library.common

import android.app.Application
import android.content.Context

/**
 * The application class: keeps the application context for code that runs without one, such as
 * ConfigurationManager.init.
 */
class App : Application() {

    companion object {
        var appContext: Context? = null
    }

    override fun onCreate() {
        super.onCreate()
        // The application context lives as long as the process, so holding it statically keeps no
        // Activity alive.
        appContext = applicationContext
    }
}
