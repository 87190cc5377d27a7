/*
 * Category entry with an icon, a numeric id and a title, with no SerializedName annotations.
 */
package com.selnedor.rc.data.model

data class Category(
    val icon: String = "",
    val id: Int = 0,
    val title: String = ""
)
