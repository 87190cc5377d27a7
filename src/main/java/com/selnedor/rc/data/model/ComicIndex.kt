package com.selnedor.rc.data.model

import com.google.gson.annotations.SerializedName

/**
 * One index section: a titled group of comics, with JSON "list" read into IndexList.
 */
data class ComicIndex(
    @SerializedName("icon")
    val IndexIcon: Int = 0,
    @SerializedName("id")
    val IndexId: Int = 0,
    @SerializedName("list")
    val IndexList: ArrayList<Comic> = ArrayList<Comic>(),
    @SerializedName("title")
    val IndexTitle: String = ""
)
