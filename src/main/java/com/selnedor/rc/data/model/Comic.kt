/*
 * Holds one comic read from JSON by Gson, plus client-side state (collection, history display,
 * reading time, selection, current volume) in the trailing var fields; being Serializable, all of
 * it travels through Java serialization.
 */
package com.selnedor.rc.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and keys missing from
 * the JSON keep these defaults; only volume can become null.
 */
data class Comic(
    val author: String = "",
    val category: String = "",
    val cover: String = "",
    @SerializedName("date_update")
    val dateUpdate: String = "",
    @SerializedName("id")
    val id: Long = 0L,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("vid")
    val vid: Int = 0,
    @SerializedName("volume")
    var volume: String? = "",
    val adult: Int = 0,
    val content: String = "",
    @SerializedName("hcomic")
    val HComic: Int = 0,
    val pay: Int = 0,
    val status: Int = 0,
    val uploader: String = "",
    @Expose(deserialize = false, serialize = false)
    var inCollect: Boolean = false,
    @Expose(deserialize = false, serialize = false)
    var showHistory: Boolean = true,
    @Expose(deserialize = false, serialize = false)
    var readTime: Int = 0,
    @Expose(deserialize = false, serialize = false)
    var isSelected: Boolean = false,
    @Expose(deserialize = false, serialize = false)
    var currentVolId: Long = 0,
    @Expose(deserialize = false, serialize = false)
    var currentVolSeq: Int = 0
) : Serializable
