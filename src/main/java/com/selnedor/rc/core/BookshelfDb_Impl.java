/*
 * Room database implementation backing a single Comic table. createOpenHelper wires a delegate
 * that Room drives through the database lifecycle: createAllTables on a fresh file,
 * onValidateSchema to compare the live table against the expected shape, dropAllTables on a
 * destructive migration, and onOpen, which records the connection and starts the invalidation
 * tracker before user callbacks run. getBookshelfDao lazily builds one DAO bound to this instance,
 * and clearAllTables empties the table and then reclaims file space.
 */
package com.selnedor.rc.core;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import com.selnedor.rc.data.dao.ComicCache;
import com.selnedor.rc.data.dao.ComicDaoImpl;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Set;

public final class BookshelfDb_Impl extends BookshelfDb {
    /**
     * Created at most once per instance; volatile so that a thread reading it outside the lock
     * sees a fully constructed DAO.
     */
    private volatile ComicCache comicDao;

    @Override
    public ComicCache getBookshelfDao() {
        // Double-checked locking: the unlocked read is the fast path, and the second null check
        // inside the lock stops two racing threads from each creating a DAO.
        if (comicDao != null) {
            return comicDao;
        } else {
            synchronized(this) {
                if(comicDao == null) {
                    comicDao = new ComicDaoImpl(this);
                }
                return comicDao;
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because the schema has no shadow tables and no views; Comic is the
        // only table tracked, so a new table has to be named here before its observers get change
        // notifications.
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "Comic");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed to the delegate is the schema version; of the two hash strings passed at
        // the end, the first is the same value written into room_master_table below.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column list, nullability and primary key must match the TableInfo built in onValidateSchema
                // exactly, or validation fails on every open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Comic` (`author` TEXT NOT NULL, `category` TEXT NOT NULL, `cover` TEXT NOT NULL, `dateUpdate` TEXT NOT NULL, `id` INTEGER NOT NULL, `title` TEXT NOT NULL, `vid` INTEGER NOT NULL, `volume` TEXT, `adult` INTEGER NOT NULL, `content` TEXT NOT NULL, `HComic` INTEGER NOT NULL, `pay` INTEGER NOT NULL, `status` INTEGER NOT NULL, `uploader` TEXT NOT NULL, `inCollect` INTEGER NOT NULL, `showHistory` INTEGER NOT NULL, `readTime` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `currentVolId` INTEGER NOT NULL, `currentVolSeq` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the identity hash, and it must stay equal to the first hash handed
                // to RoomOpenHelper, so the two strings change together.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '32dcb61faddc2cd878e40a09e76fb632')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // The table is dropped before the callbacks run, so onDestructiveMigration
                // listeners see the database without Comic.
                _db.execSQL("DROP TABLE IF EXISTS `Comic`");
                if (BookshelfDb_Impl.this.mCallbacks != null) {
                    for (ListIterator<RoomDatabase.Callback> _iter = BookshelfDb_Impl.this.mCallbacks.listIterator(); _iter.hasNext();) {
                        _iter.next().onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Runs after createAllTables on a newly created file and forwards to each
                // registered callback in list order; a null list means none were registered.
                if (BookshelfDb_Impl.this.mCallbacks != null) {
                    for (ListIterator<RoomDatabase.Callback> _iter = BookshelfDb_Impl.this.mCallbacks.listIterator(); _iter.hasNext();) {
                        _iter.next().onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stored before the tracker is initialised and before the callbacks run, so both
                // can use the open connection.
                BookshelfDb_Impl.this.mDatabase = _db;
                BookshelfDb_Impl.this.internalInitInvalidationTracker(_db);
                if (BookshelfDb_Impl.this.mCallbacks != null) {
                    for (ListIterator<RoomDatabase.Callback> _iter = BookshelfDb_Impl.this.mCallbacks.listIterator(); _iter.hasNext();) {
                        _iter.next().onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The first five Column arguments are name, declared type, not-null flag,
                // primary-key position (0 when outside the key) and default value; volume is the
                // only nullable column and id is the only key column, at position 1.
                final HashMap<String, TableInfo.Column> _columnsComic = new HashMap<String, TableInfo.Column>(20);
                _columnsComic.put("author", new TableInfo.Column("author", "TEXT", true, 0, null, 1));
                _columnsComic.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, 1));
                _columnsComic.put("cover", new TableInfo.Column("cover", "TEXT", true, 0, null, 1));
                _columnsComic.put("dateUpdate", new TableInfo.Column("dateUpdate", "TEXT", true, 0, null, 1));
                _columnsComic.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsComic.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                _columnsComic.put("vid", new TableInfo.Column("vid", "INTEGER", true, 0, null, 1));
                _columnsComic.put("volume", new TableInfo.Column("volume", "TEXT", false, 0, null, 1));
                _columnsComic.put("adult", new TableInfo.Column("adult", "INTEGER", true, 0, null, 1));
                _columnsComic.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
                _columnsComic.put("HComic", new TableInfo.Column("HComic", "INTEGER", true, 0, null, 1));
                _columnsComic.put("pay", new TableInfo.Column("pay", "INTEGER", true, 0, null, 1));
                _columnsComic.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                _columnsComic.put("uploader", new TableInfo.Column("uploader", "TEXT", true, 0, null, 1));
                _columnsComic.put("inCollect", new TableInfo.Column("inCollect", "INTEGER", true, 0, null, 1));
                _columnsComic.put("showHistory", new TableInfo.Column("showHistory", "INTEGER", true, 0, null, 1));
                _columnsComic.put("readTime", new TableInfo.Column("readTime", "INTEGER", true, 0, null, 1));
                _columnsComic.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, 1));
                _columnsComic.put("currentVolId", new TableInfo.Column("currentVolId", "INTEGER", true, 0, null, 1));
                _columnsComic.put("currentVolSeq", new TableInfo.Column("currentVolSeq", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysComic = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesComic = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoComic = new TableInfo("Comic", _columnsComic, _foreignKeysComic, _indicesComic);
                // TableInfo.read describes the table as it exists in the file; equality compares
                // columns, foreign keys and indices, so any difference in type, nullability or key
                // position fails validation.
                final TableInfo _existingComic = TableInfo.read(_db, "Comic");
                if (! _infoComic.equals(_existingComic)) {
                    // The message prints both descriptions so the column that differs can be
                    // found.
                    return new RoomOpenHelper.ValidationResult(false, "Comic(com.selnedor.rc.data.model.Comic).\n"
                            + " Expected:\n" + _infoComic + "\n"
                            + " Found:\n" + _existingComic);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "32dcb61faddc2cd878e40a09e76fb632", "dfe66cf1618be0601c8fbbe091fa0620");
        // The helper is built from the caller's configuration, using its context, its file name
        // and the RoomOpenHelper above as callback, and is then created by the configured factory.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public void clearAllTables() {
        // Rejects calls on the main thread unless Room was set to allow main-thread queries, since
        // the delete and VACUUM below block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the
            // delete back.
            _db.execSQL("DELETE FROM `Comic`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally, so even after a failed delete; the checkpoint copies write-ahead
            // log contents into the main file, and the returned cursor is closed at once.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so the step is skipped while an outer
            // transaction is still open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }
}
