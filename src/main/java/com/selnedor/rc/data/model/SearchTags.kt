/*
 * Groups a list of tag strings under a title read from the JSON key tag_title.
 */
package com.selnedor.rc.data.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class SearchTags(
    @SerializedName("tag_title")
    val tagTitle: String = "",
    val tags: ArrayList<String> = ArrayList()
)
