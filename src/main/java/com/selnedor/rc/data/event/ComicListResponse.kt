/*
 * Converts the reply's "data" array into ComicListData items if isValid() passes. The list starts
 * empty, so callers get an empty list rather than null when the check fails or parsing throws.
 */
package com.selnedor.rc.data.event

import android.util.Log
import com.selnedor.rc.data.model.ComicListData
import com.selnedor.rc.http.JsonResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class ComicListResponse(success: Boolean, json: JSONObject?) : JsonResult(success, json) {
    private val tag = "result_list"
    var comicList: ArrayList<ComicListData> = ArrayList()
        private set

    /**
     * Gives Gson the full generic type; a raw ArrayList would yield maps instead of ComicListData.
     */
    class ComicListTypeToken : TypeToken<ArrayList<ComicListData>>()

    init {
        if (isValid()) {
            try {
                val gson = Gson()
                val data = json!!.getJSONArray("data")
                comicList = gson.fromJson(data.toString(), ComicListTypeToken().type)
            } catch (e: Exception) {
                Log.e(tag, "Parse Json Error: ${e.localizedMessage}")
            }
        }
    }
}
