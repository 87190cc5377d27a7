package com.selnedor.rc.data.dao

import a.h.d_2
import com.selnedor.rc.data.model.Comic

/**
 * This caches Comic entries by mid and also exposes factories keyed by Int.
 */
interface ComicCache {
    val comicFactory: d_2.a_2<Int, Comic>

    fun getComic(mid: Long): Comic?

    fun saveComic(comic: Comic)

    val favoriteFactory: d_2.a_2<Int, Comic>

    fun removeComic(comic: Comic)

    fun clear()
}
