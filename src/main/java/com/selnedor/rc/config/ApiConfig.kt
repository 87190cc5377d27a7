package com.selnedor.rc.config

/**
 * The property is read on each call, so a later change takes effect at once.
 */
object ApiConfig {
    /**
     * Dev mode (debug tools such as Stetho) is on only when the system property "rc.dev" is "true".
     */
    fun isDevMode(): Boolean = java.lang.Boolean.getBoolean("rc.dev")
}
