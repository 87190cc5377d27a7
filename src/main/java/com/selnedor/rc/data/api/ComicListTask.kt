/*
 * Requests one page of comics of a given type and posts the result as a ComicListResponse. type
 * and page come from the constructor, while the page size is fixed. The request is sent encrypted
 * by POST, and the parsed reply or null travels in the event.
 */
package com.selnedor.rc.data.api

import android.util.Log
import com.selnedor.rc.config.ServerConfig
import com.selnedor.rc.http.BaseTask
import com.selnedor.rc.http.HttpRequest
import com.selnedor.rc.data.event.ComicListResponse
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class ComicListTask(private val type: Int, private val page: Int) : BaseTask() {
    private val logTag = "task_list"

    private fun url(): String {
        return ServerConfig.apiUrl("comic/list")
    }

    override fun doWork() {
        val body = JSONObject()
        body.put("type", type)
        // 50 entries per page, so for example page 2 asks for the third block of 50 if pages start
        // at 0.
        body.put("count", 50)
        body.put("page", page)

        val resp = StringBuilder()
        try {
            val request = HttpRequest.create(url()).also {
                it.setEncrypted(true)
                it.setMethod(HttpRequest.HttpMethod.POST)
                it.setJsonBody(body)
            }
            // Unlike CategoryListTask, these events do not echo type.
            if (200 == request.execute(resp)) {
                EventBus.getDefault().post(ComicListResponse(true, JSONObject(resp.toString())))
                return
            }
        } catch (e: JSONException) {
            Log.e(logTag, "Json parse failed: ${e.localizedMessage}")
        } catch (e: Exception) {
            Log.e(logTag, "Generic Error: ${e.localizedMessage}")
        }
        // Reached for a non-200 status, bad JSON or any other exception; the data is null then.
        EventBus.getDefault().post(ComicListResponse(false, null))
    }

    override fun onComplete() {
    }
}
