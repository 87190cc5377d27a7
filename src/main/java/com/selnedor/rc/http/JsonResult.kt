/*
 * Holds a success flag and a parsed JSON reply: isValid needs both, and message returns the "msg"
 * string, or null when invalid or the field is absent.
 */
package com.selnedor.rc.http

import org.json.JSONObject

open class JsonResult(private val success: Boolean, private val json: JSONObject?) {

    fun isValid(): Boolean {
            try {
                return success && json != null
            } catch (ignore: Exception) { }
            return false
        }

    val message: String?
        get() {
            try {
                return if (success && json != null) {
                    json.getString("msg")
                } else null
            } catch (ignore: Exception) { }

            return null
        }
}
