/*
 * Sends an email and password to the login endpoint and publishes the reply as a LoginResponse.
 * The credentials go into a JSON body that is sent encrypted by POST. Success here means only
 * status 200 with a parsable body.
 */
package com.selnedor.rc.data.api

import android.util.Log
import com.selnedor.rc.config.ServerConfig
import com.selnedor.rc.http.BaseTask
import com.selnedor.rc.http.HttpRequest
import com.selnedor.rc.data.event.LoginResponse
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * Both fields are var, but nothing here reassigns them; doWork reads them once to build the body.
 */
class LoginTask(private var email: String, private var passwd: String) : BaseTask() {
    private val logTag = "task_user_login"

    private fun url(): String {
        return ServerConfig.apiUrl("login")
    }

    override fun doWork() {
        val body = JSONObject()
        body.put("email", email)
        body.put("passwd", passwd)

        val resp = StringBuilder()
        try {
            val request = HttpRequest.create(url()).also {
                it.setEncrypted(true)
                it.setMethod(HttpRequest.HttpMethod.POST)
                it.setJsonBody(body)
            }
            if (200 == request.execute(resp)) {
                // This task does not inspect the reply's content; any login result inside it is
                // left to the subscriber.
                EventBus.getDefault().post(LoginResponse(true, JSONObject(resp.toString())))
                return
            }
        } catch (e: JSONException) {
            Log.e(logTag, "Json parse failed: ${e.localizedMessage}")
        } catch (e: Exception) {
            Log.e(logTag, "Generic Error: ${e.localizedMessage}")
        }
        // Failure carries null, so subscribers must check the flag before reading data.
        EventBus.getDefault().post(LoginResponse(false, null))
    }

    override fun onComplete() {
    }
}
