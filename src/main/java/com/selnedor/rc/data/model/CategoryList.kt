/*
 * One list of ComicListType items plus a next string, both defaulting to empty.
 */
package com.selnedor.rc.data.model

data class CategoryList(
    val list: ArrayList<ComicListType> = arrayListOf(),
    val next: String = ""
)
