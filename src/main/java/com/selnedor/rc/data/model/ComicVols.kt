/*
 * Describes one volume's id, page count, sequence and titles as a Serializable record whose only
 * mutable field is the needMoveNext flag.
 */
package com.selnedor.rc.data.model

import java.io.Serializable

data class ComicVols(
    val id: Long = 0,
    val pages: Int = 0,
    val seq: Int = 0,
    val title: String = "",
    val volume: String = "",
    var needMoveNext: Boolean = false
) : Serializable
