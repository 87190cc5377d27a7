/*
 * Builds a list of Category objects from the reply's "data" array, but only when isValid() passes.
 * Otherwise, or when parsing throws, categories stays empty.
 */
package com.selnedor.rc.data.event

import android.util.Log
import com.selnedor.rc.data.model.Category
import com.selnedor.rc.http.JsonResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class CategoryResponse(success: Boolean, json: JSONObject?) : JsonResult(success, json) {
    private val tag = "result_category"
    var categories: ArrayList<Category> = ArrayList()
        private set

    /**
     * Captures ArrayList<Category> so Gson deserializes each element as a Category.
     */
    class CategoryTypeToken : TypeToken<ArrayList<Category>>()

    init {
        if (isValid()) {
            try {
                val gson = Gson()
                // A null json throws on the !!, and a missing or non-array "data" throws
                // JSONException; the catch below handles both.
                val data = json!!.getJSONArray("data")
                categories = gson.fromJson(data.toString(), CategoryTypeToken().type)
            } catch (e: Exception) {
                Log.e(tag, "Parse Json Error: ${e.localizedMessage}")
            }
        }
    }
}
