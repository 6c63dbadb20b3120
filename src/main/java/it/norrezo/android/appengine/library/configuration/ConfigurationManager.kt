/*
 * Loads the app's configuration from a JSON asset chosen by environment, decrypts it when
 * encryption is on, and parses it with Moshi into ConfigurationModel. init must run before model
 * or environmentManager are read, since both are lateinit. init resolves the environment name,
 * stores the encryption flag and the context, then loads. encryptConfigurationFile reads an
 * environment's clear asset and writes an encrypted copy to a temp file in the cache directory.
 */
package it.norrezo.android.appengine.library.configuration

import android.content.Context
import android.util.Log
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import it.norrezo.android.appengine.library.common.AESEncyption
import it.norrezo.android.appengine.library.common.App
import java.io.File
import java.io.IOException

object ConfigurationManager {
    lateinit var model: ConfigurationModel

    lateinit var environmentManager: EnvironmentManager
    private var useEncryptedConfig = false

    var appContext: Context? = null

    /**
     * Order matters here: loadConfiguration reads useEncryptedConfig and appContext, so both are
     * set before model. The name is matched case-insensitively, e.g. "stage" gives STAGE; an
     * unknown name throws.
     */
    fun init(useEncryption: Boolean, environment: String, context: Context? = null) {
        this.environmentManager = EnvironmentManager(environment)
        this.useEncryptedConfig = useEncryption
        this.appContext = context
        this.model = loadConfiguration(environmentManager.currentEnvironment)
    }

    // Function to load and parse the configuration file
    private fun loadConfiguration(environment: EnvironmentManager.AppEnvironment): ConfigurationModel {
        // Falls back to App.appContext when no context was passed to init.
        var context = appContext
        if (context == null) {
            context = App.appContext
        }
        val builder = Moshi.Builder()
        builder.add(KotlinJsonAdapterFactory())
        val moshi: Moshi = builder.build()
        val jsonAdapter: JsonAdapter<ConfigurationModel> = moshi.adapter(ConfigurationModel::class.java)
        // Encrypted files drop the "clear." part. For STAGE this gives configuration.stage.json
        // when encrypted and configuration.stage.clear.json otherwise.
        val environmentFile = "configuration.${environment.name.lowercase()}." + (if (useEncryptedConfig) "" else "clear.") + "json"
        // With no context the chain yields null, which is thrown as IllegalArgumentException.
        val jsonString = context?.assets?.open(environmentFile)?.bufferedReader().use { it?.readText() } ?: throw IllegalArgumentException("Error: Configuration file not found/broken")
        if (useEncryptedConfig) {
            // A null decryption result aborts loading instead of parsing the raw text.
            val decryptedJsonString = AESEncyption.decrypt(jsonString) ?: throw IllegalArgumentException("Error: Configuration file could not be decrypted")
            return jsonAdapter.fromJson(decryptedJsonString) ?: throw IllegalArgumentException("Error: Configuration file not found/broken")
        } else {
            return jsonAdapter.fromJson(jsonString) ?: throw IllegalArgumentException("Error: Configuration file not found/broken")

        }
    }

    @Throws(IOException::class)
    fun encryptConfigurationFile(environment: EnvironmentManager.AppEnvironment) {
        var context = appContext
        if (context == null) {
            context = App.appContext
        }
        // Initialize the Moshi library with the adapter
        val builder = Moshi.Builder()
        builder.add(KotlinJsonAdapterFactory())
        val moshi: Moshi = builder.build()
        val jsonAdapter: JsonAdapter<ConfigurationModel> = moshi.adapter(ConfigurationModel::class.java)
        val environmentFile = "configuration.${environment.name.lowercase()}.clear.json"
        // Always reads the clear asset, whatever useEncryptedConfig is set to.
        val jsonString = context?.assets?.open(environmentFile)?.bufferedReader().use { it?.readText() }
            ?: throw IllegalArgumentException("Error: Configuration file not found/broken")
        // Encrypt the JSON String
        val encryptedJsonString = AESEncyption.encrypt(jsonString)

        // Get the cache directory
        val cacheDir: File = context!!.cacheDir
        // Create a temporary File object
        val tempFile = File.createTempFile("configuration.prod", "json", cacheDir)
        // Write data to the temporary file
        tempFile.writeBytes(encryptedJsonString!!.toByteArray())
        // Log the file path
        Log.d("ConfigurationManager", "File saved at: ${tempFile.absolutePath}")

    }
}
