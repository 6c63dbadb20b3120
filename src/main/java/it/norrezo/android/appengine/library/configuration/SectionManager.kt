/*
 * Loads the sections asset into the shared model on each init call. It opens the asset, decrypts
 * it when asked, and parses it with Moshi's reflection-based Kotlin adapter.
 */
package it.norrezo.android.appengine.library.configuration

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import it.norrezo.android.appengine.library.common.AESEncyption
import it.norrezo.android.appengine.library.common.App

/**
 * The app's sections, read from the asset "sections.json" (AES-encrypted like the configuration)
 * or "sections.clear.json".
 */
object SectionManager {

    lateinit var model: SectionsModel

    /**
     * Throws if the asset is missing or can't be decrypted or parsed.
     */
    fun init(useEncryption: Boolean) {
        // ConfigurationManager's context is tried first, and App's only when that is null; if both
        // are null the chain below yields null and throws.
        val context = ConfigurationManager.appContext ?: App.appContext
        // Passing false gives "sections.clear.json".
        val file = "sections." + (if (useEncryption) "" else "clear.") + "json"
        // use closes the reader even when reading throws; an asset that is not there throws the
        // IOException from AssetManager.open, not the exception below.
        val text = context?.assets?.open(file)?.bufferedReader().use { it?.readText() }
            ?: throw IllegalArgumentException("Error: Sections file not found/broken")
        val json = if (useEncryption) AESEncyption.decrypt(text) ?: throw IllegalArgumentException("Error: Sections file could not be decrypted") else text
        val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(SectionsModel::class.java)
        // model is assigned last, so a failed call leaves any earlier model in place; reading
        // model before any call has succeeded throws UninitializedPropertyAccessException.
        model = adapter.fromJson(json) ?: throw IllegalArgumentException("Error: Sections file not found/broken")
    }
}
