/*
 * Resets a password by POSTing the email, the code and the new password (under the new_passwd key)
 * as encrypted JSON, then reports the result through EventBus. A 200 status posts
 * PasswordResponse(true, parsed reply) and returns. Any other status, or any exception while
 * sending or parsing, leads to PasswordResponse(false, null). onComplete does nothing.
 */
package com.selnedor.rc.data.api

import android.util.Log
import com.selnedor.rc.config.ServerConfig
import com.selnedor.rc.data.event.PasswordResponse
import com.selnedor.rc.http.BaseTask
import com.selnedor.rc.http.HttpRequest
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection

class ResetPasswordTask(private var email: String,
                        private var code: String,
                        private var newPassword: String
) : BaseTask() {
    private val logTag = "task_user_pw"

    @Throws(JSONException::class)
    override fun doWork() {
        val params = JSONObject().apply {
            put("email", email)
            put("code", code)
            put("new_passwd", newPassword)
        }

        val resp = StringBuilder()
        // Building and running the request sit inside the try, so connection errors and parse
        // errors both end in the single failure post at the bottom instead of escaping doWork.
        try {
            val request = HttpRequest.create(url())
            request.setEncrypted(true)
            request.setMethod(HttpRequest.HttpMethod.POST)
            request.setJsonBody(params)

            val status = request.execute(resp)

            if (HttpURLConnection.HTTP_OK == status) {
                Log.d("gw", "resp.toString():" + resp.toString())
                EventBus.getDefault().post(PasswordResponse(true, JSONObject(resp.toString())))
                return
            }
        } catch (e: JSONException) {
            Log.e(logTag, "Json parse failed: " + e.localizedMessage)
        } catch (e: Exception) {
            Log.e(logTag, "Generic Error: " + e.localizedMessage)
        }
        // The null payload tells subscribers that no usable reply exists. They must check the flag
        // before reading the JSON.
        EventBus.getDefault().post(PasswordResponse(false, null))
    }

    override fun onComplete() {
    }

    // Endpoint URL for this request
    private fun url(): String {
        return ServerConfig.apiUrl("user/remind_passwd")
    }

}
