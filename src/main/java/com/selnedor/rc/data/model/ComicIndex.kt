package com.selnedor.rc.data.model

import com.google.gson.annotations.SerializedName

/**
 * One index section: a titled group of comics, with JSON "list" read into list.
 */
data class ComicIndex(
    @SerializedName("icon")
    val icon: Int = 0,
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("list")
    val list: ArrayList<Comic> = ArrayList<Comic>(),
    @SerializedName("title")
    val title: String = ""
)
