/*
 * Parses the "data" array into ComicVols entries once isValid() passes. The caller-supplied index
 * is kept unchanged and is not used in parsing.
 */
package com.selnedor.rc.data.event

import android.util.Log
import com.selnedor.rc.data.model.ComicVols
import com.selnedor.rc.http.JsonResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class ComicVolsResponse(success: Boolean, json: JSONObject?, val index: Int) : JsonResult(success, json) {
    private val tag = "result_vols"
    var volumes: ArrayList<ComicVols> = ArrayList()
        private set

    /**
     * Lets Gson see ArrayList<ComicVols> so each element is built as a ComicVols.
     */
    class ComicVolsTypeToken : TypeToken<ArrayList<ComicVols>>()

    init {
        if (isValid()) {
            try {
                val gson = Gson()
                val data = json!!.getJSONArray("data")
                // Throws on a null json or a non-array "data"; the list then stays empty.
                volumes = gson.fromJson(data.toString(), ComicVolsTypeToken().type)
            } catch (e: Exception) {
                Log.e(tag, "Parse Json Error: ${e.localizedMessage}")
            }
        }
    }
}
