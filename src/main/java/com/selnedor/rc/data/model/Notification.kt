/*
 * Holds one notice from JSON, mapping notice_date to noticeDate; each missing field defaults to an
 * empty string.
 */
package com.selnedor.rc.data.model

import com.google.gson.annotations.SerializedName

data class Notification(
    @SerializedName("detail")
    val detail: String = "",
    @SerializedName("notice_date")
    val noticeDate: String = "",
    @SerializedName("subject")
    val subject: String = ""
)
