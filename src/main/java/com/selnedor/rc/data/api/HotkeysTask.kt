/*
 * Requests popular search keywords and reports them as a SearchTagsResponse. The body has a single
 * field, position, which is always 1, because no constructor parameter changes it. The request is
 * sent encrypted by POST, and the event carries the parsed reply or null.
 */
package com.selnedor.rc.data.api

import android.util.Log
import com.selnedor.rc.config.ServerConfig
import com.selnedor.rc.http.BaseTask
import com.selnedor.rc.http.HttpRequest
import com.selnedor.rc.data.event.SearchTagsResponse
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class HotkeysTask : BaseTask() {
    private val logTag = "task_hotkeys"

    private fun url(): String {
        return ServerConfig.apiUrl("search/popular_keywords")
    }

    override fun doWork() {
        val body = JSONObject()
        body.put("position", 1)

        val resp = StringBuilder()
        try {
            val request = HttpRequest.create(url()).also {
                it.setEncrypted(true)
                it.setMethod(HttpRequest.HttpMethod.POST)
                it.setJsonBody(body)
            }
            // Any status other than 200 skips the success post and falls through to the failure
            // event.
            if (200 == request.execute(resp)) {
                EventBus.getDefault().post(SearchTagsResponse(true, JSONObject(resp.toString())))
                return
            }
        } catch (e: JSONException) {
            Log.e(logTag, "Json parse failed: ${e.localizedMessage}")
        } catch (e: Exception) {
            Log.e(logTag, "Generic Error: ${e.localizedMessage}")
        }
        EventBus.getDefault().post(SearchTagsResponse(false, null))
    }

    /**
     * Left empty; outcome reporting happens only in doWork.
     */
    override fun onComplete() {
    }
}
