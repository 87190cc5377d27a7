/*
 * Sends a name change to the server as an encrypted JSON POST, with the access token placed after
 * the 17MH-CLIENT prefix in an AUTHORIZATION header, and reports the result through EventBus.
 * doWork runs the request into a buffer and posts ChangeNameResponse(true, parsed reply) on HTTP
 * 200. A non-200 status, a reply that fails to parse or any other exception ends in
 * ChangeNameResponse(false, null). onComplete does nothing, so callers learn the outcome only from
 * the event.
 */
package com.selnedor.rc.data.api

import android.util.Log
import com.selnedor.rc.config.ServerConfig
import com.selnedor.rc.data.event.ChangeNameResponse
import com.selnedor.rc.http.BaseTask
import com.selnedor.rc.http.HttpRequest
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection

/**
 * Sends the new name and posts ChangeNameResponse events.
 */
class ChangeNameTask(private var name: String = "",
                 private var accessToken: String = "") : BaseTask() {
    private val logTag = "task_user_login"
    @Throws(JSONException::class)
    override fun doWork() {
        val params = JSONObject().apply {
            put("name", name)
        }

        val resp = StringBuilder()
        try {
            val request = HttpRequest.create(url())
            request.setEncrypted(true)
            request.setMethod(HttpRequest.HttpMethod.POST)
            request.addHeader("AUTHORIZATION", "17MH-CLIENT $accessToken")
            request.setJsonBody(params)

            val status = request.execute(resp)

            // Only 200 counts as success, so a 201 or 204 also falls through to the failure post.
            if (HttpURLConnection.HTTP_OK == status) {
                EventBus.getDefault().post(ChangeNameResponse(true, JSONObject(resp.toString())))
                return
            }
        } catch (e: JSONException) {
            Log.e(logTag, "Json parse failed: " + e.localizedMessage)
        } catch (e: Exception) {
            Log.e(logTag, "Generic Error: " + e.localizedMessage)
        }
        EventBus.getDefault().post(ChangeNameResponse(false, null))
    }

    override fun onComplete() {
    }

    // Endpoint URL for this request
    private fun url(): String {
        return ServerConfig.apiUrl("login")
    }
}
