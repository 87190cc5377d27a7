/*
 * Caches the app Config in memory and saves it as JSON through PreferenceHolder; getConfig reads
 * the saved copy whenever the memory copy is null.
 */
package com.selnedor.rc.core

import com.selnedor.rc.data.model.Config

object AppConfigHolder {

    private const val KEY_CONFIG_APP = "AppConfig"
    private var config: Config? = null

    fun setConfig(cfg: Config) {
        config = cfg
        PreferenceHolder.putObject(KEY_CONFIG_APP, cfg)
    }

    fun getConfig(): Config? {
        return config ?: PreferenceHolder.getObject(
            KEY_CONFIG_APP,
            Config::class.java
        )
    }

}
