/*
 * Calls the "config" endpoint and publishes the reply as a ConfigResponse. Unlike most of these
 * tasks it builds no JSONObject. The body is set directly as an empty string with a JSON content
 * type, sent encrypted by POST.
 */
package com.selnedor.rc.data.api

import android.util.Log
import com.selnedor.rc.config.ServerConfig
import com.selnedor.rc.http.BaseTask
import com.selnedor.rc.http.HttpRequest
import com.selnedor.rc.data.event.ConfigResponse
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class ConfigTask : BaseTask() {
    private val logTag = "task_config"

    private fun url(): String {
        return ServerConfig.apiUrl("config")
    }

    override fun doWork() {
        val resp = StringBuilder()
        try {
            val request = HttpRequest.create(url()).also {
                it.setEncrypted(true)
                it.setMethod(HttpRequest.HttpMethod.POST)
                // setBody takes raw text plus a content type, so the body here is empty text
                // rather than an empty JSON object as in CategoryTask.
                it.setBody("", "application/json; charset=utf-8")
            }
            // A 200 with a parsable body is the only success path.
            if (200 == request.execute(resp)) {
                EventBus.getDefault().post(ConfigResponse(true, JSONObject(resp.toString())))
                return
            }
        } catch (e: JSONException) {
            Log.e(logTag, "Json parse failed: ${e.localizedMessage}")
        } catch (e: Exception) {
            Log.e(logTag, "Generic Error: ${e.localizedMessage}")
        }
        EventBus.getDefault().post(ConfigResponse(false, null))
    }

    override fun onComplete() {
    }
}
