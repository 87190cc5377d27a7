package com.selnedor.rc.data.event

import android.util.Log
import com.selnedor.rc.data.model.CategoryList
import com.selnedor.rc.http.JsonResult
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Reads "data" as a single object, not an array; index is the category type the request was for.
 */
class CategoryListResponse(success: Boolean, json: JSONObject?, val index: Int) : JsonResult(success, json) {
    private val tag = "result_category_list"
    var categoryList: CategoryList? = null
        private set

    init {
        if (isValid()) {
            try {
                val gson = Gson()
                val data = json!!.getJSONObject("data")
                // categoryList stays null when the result is invalid or parsing throws.
                categoryList = gson.fromJson(data.toString(), CategoryList::class.java)
            } catch (e: Exception) {
                Log.e(tag, "Parse Json Error: ${e.localizedMessage}")
            }
        }
    }
}
