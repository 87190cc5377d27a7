/*
 * Submits a correction report for one comic volume and posts a StatusResponse with the outcome.
 * comicId, volume and the reason text go into the body as "comic", "volume" and "content". The
 * request is sent encrypted by POST, and the event carries the parsed reply or null.
 */
package com.selnedor.rc.data.api

import android.util.Log
import com.selnedor.rc.config.ServerConfig
import com.selnedor.rc.http.BaseTask
import com.selnedor.rc.http.HttpRequest
import com.selnedor.rc.data.event.StatusResponse
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * reason is sent unchanged; no length or empty check is done here.
 */
class ReportTask(private val comicId: Long, private val volume: Long, private val reason: String) : BaseTask() {
    private val logTag = "task_report"
    private fun url(): String {
        return ServerConfig.apiUrl("comic/correction")
    }

    override fun doWork() {
        val body = JSONObject()
        body.put("comic", comicId)
        body.put("volume", volume)
        body.put("content", reason)

        val resp = StringBuilder()
        try {
            val request = HttpRequest.create(url()).also {
                it.setEncrypted(true)
                it.setMethod(HttpRequest.HttpMethod.POST)
                it.setJsonBody(body)
            }
            if (200 == request.execute(resp)) {
                // The success flag reflects only status 200 and a parsable body, not what the
                // reply says.
                EventBus.getDefault().post(StatusResponse(true, JSONObject(resp.toString())))
                return
            }
        } catch (e: JSONException) {
            Log.e(logTag, "Json parse failed: ${e.localizedMessage}")
        } catch (e: Exception) {
            Log.e(logTag, "Generic Error: ${e.localizedMessage}")
        }
        // Any non-200 status or exception ends here with null data.
        EventBus.getDefault().post(StatusResponse(false, null))
    }

    override fun onComplete() {
    }
}
