/*
 * Describes one volume by id, page count, sequence number, title and volume label.
 */
package com.selnedor.rc.data.model

data class Vol(
    val id: Int,
    val pages: Int,
    val seq: Int,
    val title: String,
    val volume: String
)
