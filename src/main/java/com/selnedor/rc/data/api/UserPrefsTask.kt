/*
 * Sends the user's gender and a list of favourite ids to the preferences endpoint, then posts an
 * EmptyResponse with the reply. The body is sent encrypted by POST. A 200 reply that parses posts
 * success; anything else posts failure with null.
 */
package com.selnedor.rc.data.api

import android.util.Log
import com.selnedor.rc.config.ServerConfig
import com.selnedor.rc.http.BaseTask
import com.selnedor.rc.http.HttpRequest
import com.selnedor.rc.data.event.EmptyResponse
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * gender is var, but nothing here reassigns it.
 */
class UserPrefsTask(private var gender: Int, private val favorite: ArrayList<Int>) : BaseTask() {
    private val logTag = "task_user_perf"

    private fun url(): String {
        return ServerConfig.apiUrl("user/preferences")
    }

    override fun doWork() {
        val body = JSONObject()
        body.put("gender", gender)
        // JSONArray copies the list's Int values into a JSON array. An empty list is sent as
        // "favorite": [].
        body.put("favorite", JSONArray(favorite))

        val resp = StringBuilder()
        try {
            val request = HttpRequest.create(url()).also {
                it.setEncrypted(true)
                it.setMethod(HttpRequest.HttpMethod.POST)
                it.setJsonBody(body)
            }
            if (200 == request.execute(resp)) {
                EventBus.getDefault().post(EmptyResponse(true, JSONObject(resp.toString())))
                return
            }
        } catch (e: JSONException) {
            Log.e(logTag, "Json parse failed: ${e.localizedMessage}")
        } catch (e: Exception) {
            Log.e(logTag, "Generic Error: ${e.localizedMessage}")
        }
        // Reached on a non-200 status, bad JSON or any exception.
        EventBus.getDefault().post(EmptyResponse(false, null))
    }

    override fun onComplete() {
    }
}
