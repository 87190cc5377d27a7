/*
 * Maps the single "data" object of a reply to a Comic when isValid() passes. comic stays null if
 * the check fails or decoding throws.
 */
package com.selnedor.rc.data.event

import android.util.Log
import com.selnedor.rc.data.model.Comic
import com.selnedor.rc.http.JsonResult
import com.google.gson.Gson
import org.json.JSONObject

class ComicResponse(success: Boolean, json: JSONObject?) : JsonResult(success, json) {
    private val tag = "result_index"
    var comic: Comic? = null
        private set

    init {
        if (isValid()) {
            try {
                val gson = Gson()
                val data = json!!.getJSONObject("data")
                // Goes through the JSON text because Gson parses strings, not org.json objects.
                comic = gson.fromJson(data.toString(), Comic::class.java)
            } catch (e: Exception) {
                comic = null
                Log.e(tag, "Parse Json Error: ${e.localizedMessage}")
            }
        }
    }
}
