/*
 * Decodes the reply's "data" object into a SearchTags value when isValid() passes. Errors in the
 * lookup or conversion are caught and logged, and searchTags is then null.
 */
package com.selnedor.rc.data.event

import android.util.Log
import com.selnedor.rc.data.model.SearchTags
import com.selnedor.rc.http.JsonResult
import com.google.gson.Gson
import org.json.JSONObject

class SearchTagsResponse(success: Boolean, json: JSONObject?) : JsonResult(success, json) {
    private val tag = "result_hotkeys"
    var searchTags: SearchTags? = null
        private set

    init {
        if (isValid()) {
            try {
                val gson = Gson()
                // Throws for a null json or for a "data" value that is absent or not an object;
                // the catch handles it.
                val data = json!!.getJSONObject("data")
                searchTags = gson.fromJson(data.toString(), SearchTags::class.java)
            } catch (e: Exception) {
                searchTags = null
                Log.e(tag, "Parse Json Error: ${e.localizedMessage}")
            }
        }
    }
}
