/*
 * Decodes the "data" array into ComicTopicList entries after isValid() passes. Anything that goes
 * wrong in the lookup or conversion is caught and logged, and topicLists keeps its initial empty
 * list.
 */
package com.selnedor.rc.data.event

import android.util.Log
import com.selnedor.rc.data.model.ComicTopicList
import com.selnedor.rc.http.JsonResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class ComicTopicListResponse(success: Boolean, json: JSONObject?) : JsonResult(success, json) {
    private val tag = "result_index"
    var topicLists: ArrayList<ComicTopicList> = ArrayList()
        private set

    /**
     * Preserves the element type so Gson produces ComicTopicList objects instead of maps.
     */
    class ComicTopicListTypeToken : TypeToken<ArrayList<ComicTopicList>>()

    init {
        if (isValid()) {
            try {
                val gson = Gson()
                val data = json!!.getJSONArray("data")
                topicLists = gson.fromJson(data.toString(), ComicTopicListTypeToken().type)
            } catch (e: Exception) {
                Log.e(tag, "Parse Json Error: ${e.localizedMessage}")
            }
        }
    }
}
