/*
 * Carries an image's size and URL, plus mutable page and chapter fields that callers can set
 * later.
 */
package com.selnedor.rc.data.model

data class VolumeImageDetail(
    val height:Int=0,
    val url:String="",
    val width:Int=0,
    var page:Int=0,
    var chapterTitle:String="",
    var totalPage:Int=0,
    var chapterId:Long=0
)
