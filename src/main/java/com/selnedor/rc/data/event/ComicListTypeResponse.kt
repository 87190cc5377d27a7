/*
 * Reads the "data" array into ComicListType entries when isValid() passes. A failure in the lookup
 * or the Gson conversion is logged under this class's tag and leaves listTypes empty.
 */
package com.selnedor.rc.data.event

import android.util.Log
import com.selnedor.rc.data.model.ComicListType
import com.selnedor.rc.http.JsonResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class ComicListTypeResponse(success: Boolean, json: JSONObject?) : JsonResult(success, json) {
    private val tag = "result_search"
    var listTypes: ArrayList<ComicListType> = ArrayList()
        private set

    /**
     * Carries ArrayList<ComicListType> past type erasure so each element becomes a ComicListType.
     */
    class ComicListTypeTypeToken : TypeToken<ArrayList<ComicListType>>()

    init {
        if (isValid()) {
            try {
                val gson = Gson()
                // Throws for a null json or for a "data" value that is missing or not an array.
                val data = json!!.getJSONArray("data")
                listTypes = gson.fromJson(data.toString(), ComicListTypeTypeToken().type)
            } catch (e: Exception) {
                Log.e(tag, "Parse Json Error: ${e.localizedMessage}")
            }
        }
    }
}
