/*
 * Posts an email to the verification endpoint and reports the outcome as a MailVerifyResponse. The
 * address goes into a JSON body sent encrypted by POST. Status 200 with a parsable body posts
 * success with the parsed object; every other path posts failure with null.
 */
package com.selnedor.rc.data.api

import android.util.Log
import com.selnedor.rc.config.ServerConfig
import com.selnedor.rc.http.BaseTask
import com.selnedor.rc.http.HttpRequest
import com.selnedor.rc.data.event.MailVerifyResponse
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * email is var, but nothing here reassigns it.
 */
class UserVerifyTask(private var email: String) : BaseTask() {
    private val logTag = "task_user_verify"

    private fun url(): String {
        return ServerConfig.apiUrl("user/email_verify")
    }

    override fun doWork() {
        val body = JSONObject()
        body.put("email", email)

        val resp = StringBuilder()
        try {
            val request = HttpRequest.create(url()).also {
                it.setEncrypted(true)
                it.setMethod(HttpRequest.HttpMethod.POST)
                it.setJsonBody(body)
            }
            if (200 == request.execute(resp)) {
                // This task does not examine the reply's content; subscribers decide what it
                // means.
                EventBus.getDefault().post(MailVerifyResponse(true, JSONObject(resp.toString())))
                return
            }
        } catch (e: JSONException) {
            Log.e(logTag, "Json parse failed: ${e.localizedMessage}")
        } catch (e: Exception) {
            // localizedMessage may be null, in which case the log line ends with "null".
            Log.e(logTag, "Generic Error: ${e.localizedMessage}")
        }
        EventBus.getDefault().post(MailVerifyResponse(false, null))
    }

    override fun onComplete() {
    }
}
