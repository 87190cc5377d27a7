package com.selnedor.rc.config

/**
 * Where the API server is: one base URL, taken from the system property "rc.api.url" on every call,
 * so a test can point the app at a server it started. Paths are joined without a leading "/".
 */
object ServerConfig {
    /**
     * Plain concatenation: a path starting with "/" gives a doubled slash after the default base.
     */
    fun apiUrl(path: String): String = System.getProperty("rc.api.url", "http://127.0.0.1:18080/api/") + path
}
