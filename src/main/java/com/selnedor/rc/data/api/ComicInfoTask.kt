/*
 * Fetches details for one comic by id and reports them as a ComicResponse on the default EventBus.
 * The id goes into an encrypted POST body. A 200 reply parsed as JSON is posted as success; any
 * other status, parse error or exception posts failure with null.
 */
package com.selnedor.rc.data.api

import android.util.Log
import com.selnedor.rc.config.ServerConfig
import com.selnedor.rc.http.BaseTask
import com.selnedor.rc.http.HttpRequest
import com.selnedor.rc.data.event.ComicResponse
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class ComicInfoTask(private val comicId: Long) : BaseTask() {
    private val logTag = "task_info"

    private fun url(): String {
        return ServerConfig.apiUrl("comic/info")
    }

    override fun doWork() {
        val body = JSONObject()
        body.put("comic", comicId)

        val resp = StringBuilder()
        try {
            val request = HttpRequest.create(url()).also {
                it.setEncrypted(true)
                it.setMethod(HttpRequest.HttpMethod.POST)
                it.setJsonBody(body)
            }
            if (200 == request.execute(resp)) {
                // The event does not carry comicId, so this event alone does not tell replies for
                // different comics apart.
                EventBus.getDefault().post(ComicResponse(true, JSONObject(resp.toString())))
                return
            }
        } catch (e: JSONException) {
            Log.e(logTag, "Json parse failed: ${e.localizedMessage}")
        } catch (e: Exception) {
            Log.e(logTag, "Generic Error: ${e.localizedMessage}")
        }
        EventBus.getDefault().post(ComicResponse(false, null))
    }

    /**
     * Left empty; the outcome is reported only through doWork's events.
     */
    override fun onComplete() {
    }
}
