/*
 * Builds one Room database named "BookshelfDataBase" on first request and returns the same
 * instance after that. The lock means concurrent first calls still create only one. The DAO comes
 * from the abstract getter.
 */
package com.selnedor.rc.core

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.selnedor.rc.data.dao.ComicCache

abstract class BookshelfDb : RoomDatabase() {
    companion object {
        private var instance: BookshelfDb? = null

        fun getDatabase(context: Context): BookshelfDb {
            synchronized(this) {
                if (instance == null) {
                    // The application context keeps the database from holding on to an activity.
                    instance = Room.databaseBuilder(
                            context.applicationContext,
                            BookshelfDb::class.java,
                            "BookshelfDataBase")
                            .build()
                }
                return instance!!
            }
        }
    }

    abstract fun getBookshelfDao(): ComicCache
}
