package it.norrezo.android.appengine.library.configuration

class EnvironmentManager(val environmentName: String? = null) {
    enum class AppEnvironment {
        LOCAL,
        STAGE,
        PROD
    }

    companion object {
        // Default environment variable using companion object
        // defaults to production
        var appEnvironmentDefault: AppEnvironment = AppEnvironment.PROD
    }

    // Current environment based on the string passed in the constructor
    val currentEnvironment: AppEnvironment

    // Initialize currentEnvironment based on the passed string or default
    init {
        // Case-insensitive, e.g. "stage" gives STAGE. An empty or unknown string throws, and only
        // null uses the default.
        val environment = environmentName?.let {
            AppEnvironment.values().find { env ->
                env.name == it.uppercase()
            } ?: throw IllegalArgumentException("Error: Environment \"${it.uppercase()}\" not found")
        }
        currentEnvironment = environment ?: appEnvironmentDefault
    }
}
