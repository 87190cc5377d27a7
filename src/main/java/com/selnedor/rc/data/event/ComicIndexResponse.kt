/*
 * Parses the "data" array into ComicIndex entries once isValid() passes. The caller's index is
 * carried along unchanged. On a parse error the list stays empty and the error is logged.
 */
package com.selnedor.rc.data.event

import android.util.Log
import com.selnedor.rc.data.model.ComicIndex
import com.selnedor.rc.http.JsonResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class ComicIndexResponse(success: Boolean, json: JSONObject?, val index: Int) : JsonResult(success, json) {
    private val tag = "result_index"
    var indexes: ArrayList<ComicIndex> = ArrayList()
        private set

    /**
     * Keeps ArrayList<ComicIndex> as the target type so Gson builds ComicIndex elements.
     */
    class ComicIndexTypeToken : TypeToken<ArrayList<ComicIndex>>()

    init {
        if (isValid()) {
            try {
                val gson = Gson()
                val data = json!!.getJSONArray("data")
                indexes = gson.fromJson(data.toString(), ComicIndexTypeToken().type)
            } catch (e: Exception) {
                Log.e(tag, "Parse Json Error: ${e.localizedMessage}")
            }
        }
    }
}
