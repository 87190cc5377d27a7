/*
 * Describes one titled topic with its icon, count and list of comic entries.
 */
package com.selnedor.rc.data.model

data class ComicTopicList(
    val count: Int = 0,
    val icon: String = "",
    val id: Int = 0,
    val list: ArrayList<ComicListType> = arrayListOf(),
    val title: String = ""
)
