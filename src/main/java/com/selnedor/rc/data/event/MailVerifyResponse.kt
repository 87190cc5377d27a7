/*
 * Maps the reply's "data" object to a MailVerify when isValid() passes. Any exception during
 * lookup or Gson conversion is logged and leaves mailVerify null.
 */
package com.selnedor.rc.data.event

import android.util.Log
import com.selnedor.rc.data.model.MailVerify
import com.selnedor.rc.http.JsonResult
import com.google.gson.Gson
import org.json.JSONObject

class MailVerifyResponse(success: Boolean, json: JSONObject?) : JsonResult(success, json) {
    private val tag = "result_mailVerify"
    var mailVerify: MailVerify? = null
        private set

    init {
        if (isValid()) {
            try {
                val gson = Gson()
                // Throws if json is null or "data" is not a JSON object; the catch handles this.
                val data = json!!.getJSONObject("data")
                mailVerify = gson.fromJson(data.toString(), MailVerify::class.java)
            } catch (e: Exception) {
                mailVerify = null
                Log.e(tag, "Parse Json Error: ${e.localizedMessage}")
            }
        }
    }
}
