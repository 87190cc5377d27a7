/*
 * Registers an account by POSTing email, code and password as encrypted JSON to the signin
 * endpoint, and reports the result through EventBus. doWork posts RegisterResponse(true, parsed
 * reply) when the status is 200 and returns at once. Otherwise it falls through to
 * RegisterResponse(false, null). onComplete is empty, so subscribers see the outcome only through
 * the event.
 */
package com.selnedor.rc.data.api

import android.util.Log
import com.selnedor.rc.config.ServerConfig
import com.selnedor.rc.data.event.RegisterResponse
import com.selnedor.rc.http.BaseTask
import com.selnedor.rc.http.HttpRequest
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection

class RegisterTask(private var email: String = "",
                   private var code: String = "",
                   private var passwd: String = "",
                   invite: String = "") : BaseTask() {
    private val logTag = "task_user_reg"

    @Throws(JSONException::class)
    override fun doWork() {
        val params = JSONObject().apply {
            put("email", email)
            put("code", code)
            put("passwd", passwd)
        }

        val resp = StringBuilder()

        try {
            val request = HttpRequest.create(url())
            request.setEncrypted(true)
            request.setMethod(HttpRequest.HttpMethod.POST)
            request.setJsonBody(params)

            val status = request.execute(resp)
            if (HttpURLConnection.HTTP_OK == status) {
                EventBus.getDefault().post(RegisterResponse(true, JSONObject(resp.toString())))
                return
            }
        } catch (e: JSONException) {
            Log.e(logTag, "Json parse failed: " + e.localizedMessage)
        } catch (e: Exception) {
            Log.e(logTag, "Generic Error: " + e.localizedMessage)
        }
        // Reached on any non-200 status and after either catch, so a 200 reply whose body is not
        // valid JSON is still reported as a failure with a null payload.
        EventBus.getDefault().post(RegisterResponse(false, null))
    }

    override fun onComplete() {
    }

    // Endpoint URL for this request
    private fun url(): String {
        return ServerConfig.apiUrl("signin")
    }

}
