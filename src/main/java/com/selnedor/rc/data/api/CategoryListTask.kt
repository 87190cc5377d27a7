/*
 * Fetches one page of entries for a category and broadcasts the outcome as a CategoryListResponse.
 * doWork packs the category id, type, page and a fixed page size into a JSON body and POSTs it
 * encrypted. It then posts either the parsed reply or null.
 */
package com.selnedor.rc.data.api

import android.util.Log
import com.selnedor.rc.config.ServerConfig
import com.selnedor.rc.http.BaseTask
import com.selnedor.rc.http.HttpRequest
import com.selnedor.rc.data.event.CategoryListResponse
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class CategoryListTask(private val categoryId: Long, private val type: Int, private val page: Int) : BaseTask() {
    private val logTag = "task_category_list"

    private fun url(): String {
        return ServerConfig.apiUrl("category/list")
    }

    override fun doWork() {
        val body = JSONObject()
        body.put("category",categoryId)
        body.put("type",type)
        body.put("page",page)
        // The page size is fixed at 50; callers choose only which page.
        body.put("count", 50)

        val resp = StringBuilder()
        try {
            val request = HttpRequest.create(url()).also {
                it.setEncrypted(true)
                it.setMethod(HttpRequest.HttpMethod.POST)
                it.setJsonBody(body)
            }
            if (200 == request.execute(resp)) {
                // type is echoed in both the success and failure events, so a subscriber holding
                // several lists can tell which one a reply belongs to.
                EventBus.getDefault().post(CategoryListResponse(true, JSONObject(resp.toString()), type))
                return
            }
        } catch (e: JSONException) {
            Log.e(logTag, "Json parse failed: ${e.localizedMessage}")
        } catch (e: Exception) {
            Log.e(logTag, "Generic Error: ${e.localizedMessage}")
        }
        // Reached on any non-200 status, unparsable body or thrown exception.
        EventBus.getDefault().post(CategoryListResponse(false, null, type))
    }

    override fun onComplete() {
    }
}
