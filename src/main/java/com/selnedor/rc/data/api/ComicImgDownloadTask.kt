/*
 * Asks the server for the image list of one volume and hands it to subscribers as a
 * VolumeImagesResponse. Besides the parsed reply, the event carries the caller's volume list and
 * target PanelSection as given, so the receiver gets them back alongside the reply.
 */
package com.selnedor.rc.data.api

import android.util.Log
import com.selnedor.rc.config.ServerConfig
import com.selnedor.rc.data.model.ComicVols
import com.selnedor.rc.http.BaseTask
import com.selnedor.rc.http.HttpRequest
import com.selnedor.rc.data.event.VolumeImagesResponse
import com.selnedor.rc.states.PanelSection
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * mVols defaults to a new empty list and insertArea to PanelSection.BODY. Neither is sent to the
 * server; only volumeId is.
 */
class ComicImgDownloadTask(private val volumeId: Long, private val mVols: ArrayList<ComicVols> = ArrayList(),
                           private val insertArea: PanelSection = PanelSection.BODY) : BaseTask() {
    private val logTag = "task_download_imgs"

    private fun url(): String {
        return ServerConfig.apiUrl("comic/download_imgs")
    }

    override fun doWork() {
        val body = JSONObject()
        body.put("volume", volumeId)

        val resp = StringBuilder()
        try {
            val request = HttpRequest.create(url()).also {
                it.setEncrypted(true)
                it.setMethod(HttpRequest.HttpMethod.POST)
                it.setJsonBody(body)
            }
            if (200 == request.execute(resp)) {
                EventBus.getDefault().post(VolumeImagesResponse(true, JSONObject(resp.toString()), mVols, insertArea))
                return
            }
        } catch (e: JSONException) {
            Log.e(logTag, "Json parse failed: ${e.localizedMessage}")
        } catch (e: Exception) {
            Log.e(logTag, "Generic Error: ${e.localizedMessage}")
        }
        // The failure event still carries mVols and insertArea, so a subscriber can match a failed
        // load to the same section.
        EventBus.getDefault().post(VolumeImagesResponse(false, null, mVols, insertArea))
    }

    override fun onComplete() {
    }
}
