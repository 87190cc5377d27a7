/*
 * Turns the reply's "data" array into VolumeImageDetail entries when isValid() passes. A failure
 * in the lookup or the Gson conversion is logged under this class's tag, and images keeps its
 * initial empty list.
 */
package com.selnedor.rc.data.event

import android.util.Log
import com.selnedor.rc.data.model.ComicVols
import com.selnedor.rc.data.model.VolumeImageDetail
import com.selnedor.rc.http.JsonResult
import com.selnedor.rc.states.PanelSection
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class VolumeImagesResponse(success: Boolean, json: JSONObject?, mVols: ArrayList<ComicVols>, insertArea: PanelSection) : JsonResult(success, json) {
    private val tag = "result_download"
    var images: ArrayList<VolumeImageDetail> = ArrayList()
        private set

    /**
     * Supplies ArrayList<VolumeImageDetail> as the target type so Gson builds typed elements
     * rather than maps.
     */
    class VolumeImagesTypeToken: TypeToken<ArrayList<VolumeImageDetail>>()

    init {
        if (isValid()) {
            try {
                val gson = Gson()
                // Throws on a null json or a "data" value that is missing or not an array; both
                // end in the catch below.
                val data = json!!.getJSONArray("data")
                images = gson.fromJson(data.toString(), VolumeImagesTypeToken().type)
            } catch (e: Exception) {
                Log.e(tag, "Parse Json Error: ${e.localizedMessage}")
            }
        }
    }
}
