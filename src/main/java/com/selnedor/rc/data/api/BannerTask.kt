/*
 * Requests banner data for one position and reports the result on the default EventBus rather than
 * returning it. doWork builds a JSON body, sends it encrypted by POST and posts a BannerResponse
 * that carries either the parsed reply or null.
 */
package com.selnedor.rc.data.api

import android.util.Log
import com.selnedor.rc.config.ServerConfig
import com.selnedor.rc.http.BaseTask
import com.selnedor.rc.http.HttpRequest
import com.selnedor.rc.data.event.BannerResponse
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * position defaults to 1 and is sent unchanged as the "position" field.
 */
class BannerTask(private val position: Int = 1) : BaseTask() {
    private val logTag = "task_banner"

    private fun url(): String {
        return ServerConfig.apiUrl("banner")
    }

    override fun doWork() {
        val body = JSONObject()
        body.put("position", position)

        val resp = StringBuilder()
        try {
            val request = HttpRequest.create(url()).also {
                it.setEncrypted(true)
                it.setMethod(HttpRequest.HttpMethod.POST)
                it.setJsonBody(body)
            }
            // Only status 200 counts as success. The body is parsed before the post, so a
            // malformed reply throws JSONException and ends at the failure event.
            if (200 == request.execute(resp)) {
                EventBus.getDefault().post(BannerResponse(true, JSONObject(resp.toString())))
                return
            }
        } catch (e: JSONException) {
            Log.e(logTag, "Json parse failed: ${e.localizedMessage}")
        } catch (e: Exception) {
            Log.e(logTag, "Generic Error: ${e.localizedMessage}")
        }
        EventBus.getDefault().post(BannerResponse(false, null))
    }

    /**
     * Left empty; results leave only through the events posted in doWork.
     */
    override fun onComplete() {
    }
}
