/*
 * Loads the comic index, sending the unlock flag, and publishes the outcome as a sticky
 * ComicIndexResponse. Both outcomes include unlock, so a subscriber can see which variant a reply
 * answers.
 */
package com.selnedor.rc.data.api

import android.util.Log
import com.selnedor.rc.config.ServerConfig
import com.selnedor.rc.http.BaseTask
import com.selnedor.rc.http.HttpRequest
import com.selnedor.rc.data.event.ComicIndexResponse
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * unlock defaults to 1 and goes into the body as the "unlock" field.
 */
class ComicIndexTask(private val unlock: Int = 1) : BaseTask() {
    private val logTag = "task_index"

    private fun url(): String {
        return ServerConfig.apiUrl("comic/index")
    }

    /**
     * EventBus keeps only the latest sticky event per event class, so each run overwrites the
     * ComicIndexResponse stored by the previous run, success or failure.
     */
    override fun doWork() {
        val body = JSONObject()
        body.put("unlock", unlock)

        val resp = StringBuilder()
        try {
            val request = HttpRequest.create(url()).also {
                it.setEncrypted(true)
                it.setMethod(HttpRequest.HttpMethod.POST)
                it.setJsonBody(body)
            }
            // The reply is parsed before the sticky post, so a bad body falls through to the
            // failure event below.
            if (200 == request.execute(resp)) {
                // This task posts sticky while the other tasks use post(), so a later subscriber
                // still gets it.
                EventBus.getDefault().postSticky(ComicIndexResponse(true, JSONObject(resp.toString()), unlock))
                return
            }
        } catch (e: JSONException) {
            Log.e(logTag, "Json parse failed: ${e.localizedMessage}")
        } catch (e: Exception) {
            Log.e(logTag, "Generic Error: ${e.localizedMessage}")
        }
        // Failure is posted sticky as well, keeping both outcomes consistent.
        EventBus.getDefault().postSticky(ComicIndexResponse(false, null, unlock))
    }

    override fun onComplete() {
    }
}
