/*
 * Decodes the reply's "data" object into a UserData when isValid() passes. userData is null if the
 * check fails or parsing throws.
 */
package com.selnedor.rc.data.event

import android.util.Log
import com.selnedor.rc.data.model.UserData
import com.selnedor.rc.http.JsonResult
import com.google.gson.Gson
import org.json.JSONObject

class ChangeNameResponse(success: Boolean, json: JSONObject?) : JsonResult(success, json) {
    private val tag = "result_name"
    var userData: UserData? = null
        private set

    init {
        if (isValid()) {
            try {
                val gson = Gson()
                // Throws if json is null or "data" is absent or not an object; the catch below
                // handles either case.
                val data = json!!.getJSONObject("data")
                userData = gson.fromJson(data.toString(), UserData::class.java)
            } catch (e: Exception) {
                userData = null
                Log.e(tag, "Parse Json Error: ${e.localizedMessage}")
            }
        }
    }
}
