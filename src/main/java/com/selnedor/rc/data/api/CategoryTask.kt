/*
 * Requests category data and reports it as a CategoryResponse event. The body is a JSONObject with
 * no fields, sent encrypted by POST. A 200 reply that parses posts success with the parsed object;
 * every other path posts failure with null.
 */
package com.selnedor.rc.data.api

import android.util.Log
import com.selnedor.rc.config.ServerConfig
import com.selnedor.rc.http.BaseTask
import com.selnedor.rc.http.HttpRequest
import com.selnedor.rc.data.event.CategoryResponse
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class CategoryTask : BaseTask() {
    private val logTag = "task_category"

    private fun url(): String {
        return ServerConfig.apiUrl("category")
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
            // The reply is parsed before posting, so bad JSON skips the success event entirely.
            if (200 == request.execute(resp)) {
                EventBus.getDefault().post(CategoryResponse(true, JSONObject(resp.toString())))
                return
            }
        } catch (e: JSONException) {
            // This clause must stay before the general Exception clause, or that clause would
            // catch JSONException first and this log would never be written.
            Log.e(logTag, "Json parse failed: ${e.localizedMessage}")
        } catch (e: Exception) {
            Log.e(logTag, "Generic Error: ${e.localizedMessage}")
        }
        EventBus.getDefault().post(CategoryResponse(false, null))
    }

    override fun onComplete() {
    }
}
