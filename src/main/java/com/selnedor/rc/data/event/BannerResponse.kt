/*
 * Turns a reply's "data" array into Banner objects when the inherited isValid() check passes. If
 * the check fails or parsing throws, the error is logged and banners keeps its initial empty list.
 */
package com.selnedor.rc.data.event

import android.util.Log
import com.selnedor.rc.data.model.Banner
import com.selnedor.rc.http.JsonResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class BannerResponse(success: Boolean, json: JSONObject?) : JsonResult(success, json) {
    private val tag = "result_banner"
    var banners: ArrayList<Banner> = ArrayList()
        private set

    /**
     * Fixes the generic type at runtime so Gson builds Banner elements rather than plain maps.
     */
    class BannerTypeToken : TypeToken<ArrayList<Banner>>()

    init {
        if (isValid()) {
            try {
                val gson = Gson()
                val data = json!!.getJSONArray("data")
                banners = gson.fromJson(data.toString(), BannerTypeToken().type)
            } catch (e: Exception) {
                Log.e(tag, "Parse Json Error: ${e.localizedMessage}")
            }
        }
    }
}
