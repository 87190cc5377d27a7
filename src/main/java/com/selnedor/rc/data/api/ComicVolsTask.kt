/*
 * Fetches the volume list of one comic and posts it as a ComicVolsResponse tagged with the
 * requested type. The request always asks for page 0 with count 100, and no parameter selects a
 * later page. The body is sent encrypted by POST.
 */
package com.selnedor.rc.data.api

import android.util.Log
import com.selnedor.rc.config.ServerConfig
import com.selnedor.rc.http.BaseTask
import com.selnedor.rc.http.HttpRequest
import com.selnedor.rc.data.event.ComicVolsResponse
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * type defaults to 0 and sort to 1; both are sent as given.
 */
class ComicVolsTask(private val comicId: Long, private val type: Int = 0, private val sort: Int = 1) : BaseTask() {
    private val logTag = "task_vols"

    private fun url(): String {
        return ServerConfig.apiUrl("comic/vols")
    }

    override fun doWork() {
        val body = JSONObject()
        body.put("comic",comicId)
        body.put("type",type)
        body.put("sort",sort)
        body.put("page", 0)
        body.put("count", 100)

        val resp = StringBuilder()
        try {
            val request = HttpRequest.create(url()).also {
                it.setEncrypted(true)
                it.setMethod(HttpRequest.HttpMethod.POST)
                it.setJsonBody(body)
            }
            if (200 == request.execute(resp)) {
                // type is echoed in both events so subscribers can route the reply to the matching
                // list.
                EventBus.getDefault().post(ComicVolsResponse(true, JSONObject(resp.toString()), type))
                return
            }
        } catch (e: JSONException) {
            // Also covers a 200 reply whose body is not valid JSON.
            Log.e(logTag, "Json parse failed: ${e.localizedMessage}")
        } catch (e: Exception) {
            Log.e(logTag, "Generic Error: ${e.localizedMessage}")
        }
        EventBus.getDefault().post(ComicVolsResponse(false, null, type))
    }

    override fun onComplete() {
    }
}
