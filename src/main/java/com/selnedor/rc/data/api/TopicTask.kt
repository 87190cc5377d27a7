/*
 * Fetches the comic topic list and broadcasts a ComicTopicListResponse. The body is a JSONObject
 * with no fields, sent encrypted by POST. A 200 reply that parses posts success with the parsed
 * object; every other outcome posts failure with null.
 */
package com.selnedor.rc.data.api

import android.util.Log
import com.selnedor.rc.config.ServerConfig
import com.selnedor.rc.http.BaseTask
import com.selnedor.rc.http.HttpRequest
import com.selnedor.rc.data.event.ComicTopicListResponse
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor takes no arguments, so every instance sends the same request.
 */
class TopicTask() : BaseTask() {
    private val logTag = "task_topic"

    private fun url(): String {
        return ServerConfig.apiUrl("comic/topic")
    }

    override fun doWork() {
        val body = JSONObject()

        val resp = StringBuilder()
        try {
            val request = HttpRequest.create(url()).also {
                it.setEncrypted(true)
                it.setMethod(HttpRequest.HttpMethod.POST)
                it.setJsonBody(body)
            }
            if (200 == request.execute(resp)) {
                EventBus.getDefault().post(ComicTopicListResponse(true, JSONObject(resp.toString())))
                return
            }
        } catch (e: JSONException) {
            // Raised when a 200 reply's body is not valid JSON.
            Log.e(logTag, "Json parse failed: ${e.localizedMessage}")
        } catch (e: Exception) {
            Log.e(logTag, "Generic Error: ${e.localizedMessage}")
        }
        EventBus.getDefault().post(ComicTopicListResponse(false, null))
    }

    /**
     * Left empty; results leave only through doWork's events.
     */
    override fun onComplete() {
    }
}
