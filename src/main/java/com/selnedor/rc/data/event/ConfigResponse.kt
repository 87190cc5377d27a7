/*
 * Reads the reply's "data" object into a Config when isValid() passes. config is null when the
 * check fails or parsing throws.
 */
package com.selnedor.rc.data.event

import android.util.Log
import com.selnedor.rc.data.model.Config
import com.selnedor.rc.http.JsonResult
import com.google.gson.Gson
import org.json.JSONObject

class ConfigResponse(success: Boolean, json: JSONObject?) : JsonResult(success, json) {
    private val tag = "result_config"
    var config: Config? = null
        private set

    init {
        if (isValid()) {
            try {
                val gson = Gson()
                // getJSONObject throws if "data" is missing or is not an object; the catch below
                // handles it.
                val data = json!!.getJSONObject("data")
                config = gson.fromJson(data.toString(), Config::class.java)
            } catch (e: Exception) {
                config = null
                Log.e(tag, "Parse Json Error: ${e.localizedMessage}")
            }
        }
    }
}
