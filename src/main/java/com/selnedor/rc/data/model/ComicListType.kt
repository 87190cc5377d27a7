/*
 * A comic list entry mapped by Gson field names, renaming only the two date keys; isFinish reads a
 * JSON "isFinish" key, and only category may hold null.
 */
package com.selnedor.rc.data.model

import com.google.gson.annotations.SerializedName

data class ComicListType(
    val author: String = "",
    val category: String? = "",
    val cover: String = "",
    @SerializedName("date_publisher")
    val datePublisher: String = "",
    @SerializedName("date_update")
    val dateUpdate: String = "",
    val id: Long = 0L,
    val title: String =  "",
    val vid: Int = 0,
    val volume: String = "",
    val isFinish: Boolean = false
)
