/*
 * Exposes the collected and history comics from the shared bookshelf database as paged LiveData.
 * Writes are sent to BackgroundExecutor, so callers return before the database changes, and the UI
 * learns of the change only through the paged lists.
 */
package com.selnedor.rc.ui.bookshelf

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.paging.Config
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.selnedor.rc.core.BookshelfDb
import com.selnedor.rc.core.BackgroundExecutor
import com.selnedor.rc.data.dao.ComicCache
import com.selnedor.rc.data.dao.upsert
import com.selnedor.rc.data.model.Comic

class BookshelfViewModel(app: Application) : AndroidViewModel(app) {
    val bookshelfDao: ComicCache = BookshelfDb.getDatabase(app).getBookshelfDao()

    /**
     * Pages of 30 are loaded, unloaded rows show as placeholders, and at most 200 items stay in
     * memory, with pages beyond that dropped.
     */
    val pagedCollection: LiveData<PagedList<Comic>> = bookshelfDao.collectedFactory.toLiveData(
        Config(
            pageSize = 30,
            enablePlaceholders = true,
            maxSize = 200
        )
    )

    val pagedHistory: LiveData<PagedList<Comic>> = bookshelfDao.historyFactory.toLiveData(
        Config(
            pageSize = 30,
            enablePlaceholders = true,
            maxSize = 200
        )
    )

    /**
     * Stores the comic on the background thread: added when new, its fields written over the row
     * otherwise.
     */
    fun addComic(comic: Comic) {
        BackgroundExecutor.execute {
            bookshelfDao.upsert(comic)
        }
    }

    /**
     * Runs the DAO's clear on the background executor, and the call returns before the rows are
     * removed.
     */
    fun clearHistory() {
        BackgroundExecutor.execute {
            bookshelfDao.clear()
        }
    }
}
