/*
 * Carries no parsed payload; construction only runs the inherited isValid() check.
 */
package com.selnedor.rc.data.event

import com.selnedor.rc.http.JsonResult
import org.json.JSONObject

class StatusResponse(success: Boolean, json: JSONObject?) : JsonResult(success, json) {
    init {
        isValid()
    }
}
