/*
 * Searches by keyword and posts the outcome as a ComicListTypeResponse. keyword and page come from
 * the constructor, and the page size is fixed at 50. The request is sent encrypted by POST, and
 * the event carries the parsed reply or null.
 */
package com.selnedor.rc.data.api

import android.util.Log
import com.selnedor.rc.config.ServerConfig
import com.selnedor.rc.http.BaseTask
import com.selnedor.rc.http.HttpRequest
import com.selnedor.rc.data.event.ComicListTypeResponse
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class SearchTask(private val keyword: String, private val page: Int) : BaseTask() {
    private val logTag = "task_search"

    private fun url(): String {
        return ServerConfig.apiUrl("search")
    }

    override fun doWork() {
        val body = JSONObject()
        body.put("keyword",keyword)
        body.put("page", page)
        body.put("count", 50)

        val resp = StringBuilder()
        try {
            val request = HttpRequest.create(url()).also {
                it.setEncrypted(true)
                it.setMethod(HttpRequest.HttpMethod.POST)
                it.setJsonBody(body)
            }
            if (200 == request.execute(resp)) {
                // The raw body is logged before parsing, so it appears in the log even when
                // parsing then fails.
                Log.d("gw", "search resp:${resp.toString()}")
                // If parsing throws, no success event is posted and control reaches the failure
                // post below.
                EventBus.getDefault().post(ComicListTypeResponse(true, JSONObject(resp.toString())))
                return
            }
        } catch (e: JSONException) {
            Log.e(logTag, "Json parse failed: ${e.localizedMessage}")
        } catch (e: Exception) {
            Log.e(logTag, "Generic Error: ${e.localizedMessage}")
        }
        // The failure event does not include the keyword or page that failed.
        EventBus.getDefault().post(ComicListTypeResponse(false, null))
    }

    override fun onComplete() {
    }
}
