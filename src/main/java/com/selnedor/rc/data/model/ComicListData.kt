/*
 * A lighter list entry for a comic, with JSON "cover" read into icon.
 */
package com.selnedor.rc.data.model

import com.google.gson.annotations.SerializedName

data class ComicListData (
    @SerializedName("cover")
    val icon : String = "",
    val id : Long = 0L,
    val title : String  = "",
    val volume :String = ""
)
