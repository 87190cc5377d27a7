package com.selnedor.rc.data.dao

import androidx.paging.DataSource
import com.selnedor.rc.data.model.Comic

/**
 * This caches Comic entries by id and also exposes factories keyed by Int.
 */
interface ComicCache {
    val collectedFactory: DataSource.Factory<Int, Comic>

    fun getComic(id: Long): Comic?

    fun saveComic(comic: Comic)

    val historyFactory: DataSource.Factory<Int, Comic>

    fun updateComic(comic: Comic)

    fun clear()
}

/**
 * Writes a shelf record whether its row exists yet or not: saveComic adds a new row (and skips an existing
 * one), updateComic then writes the record's fields over the row.
 */
fun ComicCache.upsert(comic: Comic) {
    saveComic(comic)
    updateComic(comic)
}
