/*
 * Adds no fields or parsing of its own to JsonResult.
 */
package com.selnedor.rc.data.event

import com.selnedor.rc.http.JsonResult
import org.json.JSONObject

class EmptyResponse(success: Boolean, json: JSONObject?) : JsonResult(success, json) {
}
