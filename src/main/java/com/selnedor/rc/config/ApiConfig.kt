package com.selnedor.rc.config

object ApiConfig {
    /**
     * Dev mode (debug tools such as Stetho) is on only when the system property "rc.dev" is "true".
     */
    fun isDevMode(): Boolean = java.lang.Boolean.getBoolean("rc.dev")

    object ApiUrls {
        // Same base URL as every other request.
        fun url(path: String): String = ServerConfig.apiUrl(path)
    }
}
