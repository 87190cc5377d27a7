/*
 * Persists and reads Comic rows in a Room database behind the ComicCache interface. Writes use an
 * insert adapter that drops rows breaking a table constraint, an update adapter that matches rows
 * by id, and one shared statement that sets showHistory to 0 on every row; each write runs in its
 * own transaction, which commits only if the statement finished without throwing. Reads either
 * load one comic by id or return paging factories whose sources load windows of history or
 * collected rows ordered by id. Every path writes or reads the same twenty columns, so changing a
 * column means editing both bind methods, both row mappers and getComic together.
 */
package com.selnedor.rc.data.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.selnedor.rc.data.model.Comic;

import java.util.ArrayList;
import java.util.List;

public final class ComicDaoImpl implements ComicCache {

    /**
     * Owns the connection and transactions; every adapter, the shared statement and each paging
     * source below is built against this same instance.
     */
    private final RoomDatabase database;

    /**
     * Writes a whole Comic with INSERT OR IGNORE; used only by saveComic.
     */
    private final EntityInsertionAdapter<Comic> insertAdapter;

    /**
     * Rewrites every column of the row whose id matches the comic's id; used only by updateComic.
     */
    private final EntityDeletionOrUpdateAdapter<Comic> updateAdapter;

    /**
     * Holds the statement that clears history flags; clear() borrows it and hands it back on each
     * call.
     */
    private final SharedSQLiteStatement clearHistoryStatement;

    /**
     * Builds the adapters and the shared statement once, so each keeps its SQL and reuses a
     * prepared statement across calls instead of recompiling on every write.
     */
    public ComicDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<Comic>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Comic value) {
                // Each nullable text field binds SQL NULL when its getter returns null, because
                // bindString does not accept null; the row mappers get that null back from
                // getString.
                if (value.getAuthor() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getAuthor());
                }
                if (value.getCategory() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCategory());
                }
                if (value.getCover() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCover());
                }
                if (value.getDateUpdate() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDateUpdate());
                }
                // Numeric fields are bound with no null check; index 5 carries id, matching the
                // fifth name in the column list of createQuery.
                stmt.bindLong(5, value.getId());
                if (value.getTitle() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTitle());
                }
                stmt.bindLong(7, value.getVid());
                if (value.getVolume() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getVolume());
                }
                // adult, HComic, pay and status go in through bindLong and come back out through
                // getInt in the mappers.
                stmt.bindLong(9, value.getAdult());
                if (value.getContent() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getContent());
                }
                stmt.bindLong(11, value.getHComic());
                stmt.bindLong(12, value.getPay());
                stmt.bindLong(13, value.getStatus());
                if (value.getUploader() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getUploader());
                }
                // Booleans are stored as 1 or 0; the row mappers turn any nonzero value back into
                // true.
                stmt.bindLong(15, value.getInCollect() ? 1L : 0L);
                stmt.bindLong(16, value.getShowHistory() ? 1L : 0L);
                stmt.bindLong(17, value.getReadTime());
                stmt.bindLong(18, value.isSelected() ? 1L : 0L);
                stmt.bindLong(19, value.getCurrentVolId());
                stmt.bindLong(20, value.getCurrentVolSeq());
            }

            @Override
            public String createQuery() {
                // The twenty placeholders follow the column list, so bind index n must carry the
                // nth listed column. If the new row breaks a table constraint, OR IGNORE drops it
                // without an error and the table is left unchanged, so edits to a stored comic
                // have to go through updateComic.
                return "INSERT OR IGNORE INTO `Comic` (`author`,`category`,`cover`,`dateUpdate`,`id`,`title`,`vid`,`volume`,`adult`,`content`,`HComic`,`pay`,`status`,`uploader`,`inCollect`,`showHistory`,`readTime`,`isSelected`,`currentVolId`,`currentVolSeq`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // The delete adapter is built but never kept.
        new EntityDeletionOrUpdateAdapter<Comic>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Comic value) {
                stmt.bindLong(1, value.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `Comic` WHERE `id` = ?";
            }
        };
        // Binds the same twenty values in the same order as the insert adapter, then the id once
        // more for the WHERE clause.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Comic>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Comic value) {
                if (value.getAuthor() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getAuthor());
                }
                if (value.getCategory() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCategory());
                }
                if (value.getCover() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCover());
                }
                if (value.getDateUpdate() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDateUpdate());
                }
                stmt.bindLong(5, value.getId());
                if (value.getTitle() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTitle());
                }
                stmt.bindLong(7, value.getVid());
                if (value.getVolume() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getVolume());
                }
                stmt.bindLong(9, value.getAdult());
                if (value.getContent() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getContent());
                }
                stmt.bindLong(11, value.getHComic());
                stmt.bindLong(12, value.getPay());
                stmt.bindLong(13, value.getStatus());
                if (value.getUploader() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getUploader());
                }
                stmt.bindLong(15, value.getInCollect() ? 1L : 0L);
                stmt.bindLong(16, value.getShowHistory() ? 1L : 0L);
                stmt.bindLong(17, value.getReadTime());
                stmt.bindLong(18, value.isSelected() ? 1L : 0L);
                stmt.bindLong(19, value.getCurrentVolId());
                stmt.bindLong(20, value.getCurrentVolSeq());
                // Parameter 21 is the WHERE id; because parameter 5 sets id from the same getter,
                // the matched row keeps its id. For a comic with id 42 the statement runs as "...
                // `id` = 42 ... WHERE `id` = 42".
                stmt.bindLong(21, value.getId());
            }

            @Override
            public String createQuery() {
                // If no row has this id, nothing is written and no row is added. OR REPLACE only
                // matters when the new values break a uniqueness constraint: the conflicting rows
                // are deleted so that the update can go through.
                return "UPDATE OR REPLACE `Comic` SET `author` = ?,`category` = ?,`cover` = ?,`dateUpdate` = ?,`id` = ?,`title` = ?,`vid` = ?,`volume` = ?,`adult` = ?,`content` = ?,`HComic` = ?,`pay` = ?,`status` = ?,`uploader` = ?,`inCollect` = ?,`showHistory` = ?,`readTime` = ?,`isSelected` = ?,`currentVolId` = ?,`currentVolSeq` = ? WHERE `id` = ?";
            }
        };
        // Shared statement with no parameters, acquired and released by clear().
        this.clearHistoryStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Resets showHistory on every row and deletes none of them. getHistoryFactory
                // filters on this column, so after this its list is empty.
                final String _query = "UPDATE Comic SET showHistory =  0";
                return _query;
            }
        };
    }

    @Override
    public void updateComic(Comic comic) {
        // Throws if this thread is inside a suspending Room transaction, where this blocking write
        // must not run.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle() returns how many rows changed, but the count is dropped here, so an id with
            // no matching row passes silently.
            updateAdapter.handle(comic);
            // Reached only if handle did not throw; without this call endTransaction rolls the
            // write back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void clear() {
        database.assertNotSuspendingTransaction();
        // Acquired before the transaction starts; the release in finally hands it back so that the
        // next clear() can reuse it.
        SupportSQLiteStatement _stmt = clearHistoryStatement.acquire();
        database.beginTransaction();
        try {
            // The finally block always runs endTransaction(), whether the statement succeeds or throws, so each
            // call before the try is paired with one in finally.
            _stmt.executeUpdateDelete();
            // Skipped when executeUpdateDelete throws, so the flags on every row are rolled back
            // together and none are half-cleared.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Released only after endTransaction, so the statement stays held until the
            // transaction is closed.
            clearHistoryStatement.release(_stmt);
        }
    }


    @Override
    public void saveComic(Comic comic) {
        // Same thread check as in updateComic, before any transaction is opened.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // insert() returns nothing here, so callers cannot tell a dropped conflicting row from
            // a stored one.
            insertAdapter.insert(comic);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }


    /**
     * The query is acquired once, when the factory is made, and is shared by every data source the
     * factory creates, so the same factory can be asked for a new source after each invalidation.
     */
    @Override
    public DataSource.Factory<Integer, Comic> getHistoryFactory() {
        // Only rows whose showHistory is 1 appear; clear() sets it to 0 on every row, while
        // saveComic and updateComic set it from the comic's own flag.
        final String _sql = "SELECT * FROM Comic WHERE showHistory == 1 ORDER BY id ";
        // Zero arguments, since the SQL has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new DataSource.Factory<Integer, Comic>() {
            @Override
            public LimitOffsetDataSource<Comic> create() {
                // The source counts the matching rows and loads pages by adding LIMIT and OFFSET
                // to the query. Because it watches the Comic table, any write through this class
                // invalidates it, and the pager then asks the factory for a fresh source. With
                // false, the count and the page loads do not run inside a transaction.
                return new LimitOffsetDataSource<Comic>(database, _statement, false, "Comic") {
                    @Override
                    protected List<Comic> convertRows(Cursor cursor) {
                        // Column positions are looked up by name once per page, so the column
                        // order of SELECT * does not matter; a missing column throws
                        // IllegalArgumentException.
                        final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(cursor, "author");
                        final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
                        final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(cursor, "cover");
                        final int _cursorIndexOfDateUpdate = CursorUtil.getColumnIndexOrThrow(cursor, "dateUpdate");
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                        final int _cursorIndexOfVid = CursorUtil.getColumnIndexOrThrow(cursor, "vid");
                        final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(cursor, "volume");
                        final int _cursorIndexOfAdult = CursorUtil.getColumnIndexOrThrow(cursor, "adult");
                        final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
                        final int _cursorIndexOfHComic = CursorUtil.getColumnIndexOrThrow(cursor, "HComic");
                        final int _cursorIndexOfPay = CursorUtil.getColumnIndexOrThrow(cursor, "pay");
                        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                        final int _cursorIndexOfUploader = CursorUtil.getColumnIndexOrThrow(cursor, "uploader");
                        final int _cursorIndexOfInCollect = CursorUtil.getColumnIndexOrThrow(cursor, "inCollect");
                        final int _cursorIndexOfShowHistory = CursorUtil.getColumnIndexOrThrow(cursor, "showHistory");
                        final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(cursor, "readTime");
                        final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(cursor, "isSelected");
                        final int _cursorIndexOfCurrentVolId = CursorUtil.getColumnIndexOrThrow(cursor, "currentVolId");
                        final int _cursorIndexOfCurrentVolSeq = CursorUtil.getColumnIndexOrThrow(cursor, "currentVolSeq");
                        // The cursor holds only the current page window, so getCount sizes the
                        // list to exactly that page.
                        final List<Comic> _result = new ArrayList<>(cursor.getCount());
                        // The cursor starts before its first row, so moveToNext visits every row,
                        // the first one included.
                        while(cursor.moveToNext()) {
                            final String _tmpAuthor;
                            // getString returns null for a NULL column, which mirrors the bindNull
                            // calls on write.
                            _tmpAuthor = cursor.getString(_cursorIndexOfAuthor);
                            final String _tmpCategory;
                            _tmpCategory = cursor.getString(_cursorIndexOfCategory);
                            final String _tmpCover;
                            _tmpCover = cursor.getString(_cursorIndexOfCover);
                            final String _tmpDateUpdate;
                            _tmpDateUpdate = cursor.getString(_cursorIndexOfDateUpdate);
                            final long _tmpId;
                            // id and currentVolId are read with getLong; every other numeric
                            // column is read with getInt.
                            _tmpId = cursor.getLong(_cursorIndexOfId);
                            final String _tmpTitle;
                            _tmpTitle = cursor.getString(_cursorIndexOfTitle);
                            final int _tmpVid;
                            _tmpVid = cursor.getInt(_cursorIndexOfVid);
                            final String _tmpVolume;
                            _tmpVolume = cursor.getString(_cursorIndexOfVolume);
                            final int _tmpAdult;
                            _tmpAdult = cursor.getInt(_cursorIndexOfAdult);
                            final String _tmpContent;
                            _tmpContent = cursor.getString(_cursorIndexOfContent);
                            final int _tmpHComic;
                            _tmpHComic = cursor.getInt(_cursorIndexOfHComic);
                            final int _tmpPay;
                            _tmpPay = cursor.getInt(_cursorIndexOfPay);
                            final int _tmpStatus;
                            _tmpStatus = cursor.getInt(_cursorIndexOfStatus);
                            final String _tmpUploader;
                            _tmpUploader = cursor.getString(_cursorIndexOfUploader);
                            final boolean _tmpInCollect;
                            final int _tmp;
                            _tmp = cursor.getInt(_cursorIndexOfInCollect);
                            _tmpInCollect = _tmp != 0;
                            final boolean _tmpShowHistory;
                            final int _tmp_1;
                            _tmp_1 = cursor.getInt(_cursorIndexOfShowHistory);
                            // Because the WHERE clause requires showHistory == 1, this is true for
                            // every row this factory loads.
                            _tmpShowHistory = _tmp_1 != 0;
                            final int _tmpReadTime;
                            _tmpReadTime = cursor.getInt(_cursorIndexOfReadTime);
                            final boolean _tmpIsSelected;
                            final int _tmp_2;
                            _tmp_2 = cursor.getInt(_cursorIndexOfIsSelected);
                            _tmpIsSelected = _tmp_2 != 0;
                            final long _tmpCurrentVolId;
                            _tmpCurrentVolId = cursor.getLong(_cursorIndexOfCurrentVolId);
                            final int _tmpCurrentVolSeq;
                            _tmpCurrentVolSeq = cursor.getInt(_cursorIndexOfCurrentVolSeq);
                            final Comic _item;
                            // Arguments must follow the constructor's parameter order; swapping
                            // two fields of the same type would still compile and would silently
                            // mix up their values.
                            _item = new Comic(_tmpAuthor,_tmpCategory,_tmpCover,_tmpDateUpdate,_tmpId,_tmpTitle,_tmpVid,_tmpVolume,_tmpAdult,_tmpContent,_tmpHComic,_tmpPay,_tmpStatus,_tmpUploader,_tmpInCollect,_tmpShowHistory,_tmpReadTime,_tmpIsSelected,_tmpCurrentVolId,_tmpCurrentVolSeq);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };

    }

    /**
     * Looks up one comic synchronously on the calling thread and returns null when no row has that
     * id.
     */
    @Override
    public Comic getComic(long id) {
        final String _sql = "SELECT * FROM Comic WHERE id = ?";
        // Acquires a pooled query with room for one argument; the release in finally returns it to
        // the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Parameter indexes start at 1, so the id fills the only placeholder.
        _statement.bindLong(_argIndex, id);
        database.assertNotSuspendingTransaction();
        // Runs the query directly on the calling thread, with no cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
            final int _cursorIndexOfDateUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "dateUpdate");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfVid = CursorUtil.getColumnIndexOrThrow(_cursor, "vid");
            final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "volume");
            final int _cursorIndexOfAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "adult");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfHComic = CursorUtil.getColumnIndexOrThrow(_cursor, "HComic");
            final int _cursorIndexOfPay = CursorUtil.getColumnIndexOrThrow(_cursor, "pay");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfUploader = CursorUtil.getColumnIndexOrThrow(_cursor, "uploader");
            final int _cursorIndexOfInCollect = CursorUtil.getColumnIndexOrThrow(_cursor, "inCollect");
            final int _cursorIndexOfShowHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "showHistory");
            final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "readTime");
            final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
            final int _cursorIndexOfCurrentVolId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentVolId");
            final int _cursorIndexOfCurrentVolSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "currentVolSeq");
            final Comic _result;
            // moveToFirst is false on an empty result; if several rows matched, only the first
            // would be read.
            if(_cursor.moveToFirst()) {
                final String _tmpAuthor;
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
                final String _tmpCategory;
                _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                final String _tmpCover;
                _tmpCover = _cursor.getString(_cursorIndexOfCover);
                final String _tmpDateUpdate;
                _tmpDateUpdate = _cursor.getString(_cursorIndexOfDateUpdate);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final int _tmpVid;
                _tmpVid = _cursor.getInt(_cursorIndexOfVid);
                final String _tmpVolume;
                _tmpVolume = _cursor.getString(_cursorIndexOfVolume);
                final int _tmpAdult;
                _tmpAdult = _cursor.getInt(_cursorIndexOfAdult);
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                final int _tmpHComic;
                _tmpHComic = _cursor.getInt(_cursorIndexOfHComic);
                final int _tmpPay;
                _tmpPay = _cursor.getInt(_cursorIndexOfPay);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final String _tmpUploader;
                _tmpUploader = _cursor.getString(_cursorIndexOfUploader);
                final boolean _tmpInCollect;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfInCollect);
                _tmpInCollect = _tmp != 0;
                final boolean _tmpShowHistory;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfShowHistory);
                _tmpShowHistory = _tmp_1 != 0;
                final int _tmpReadTime;
                _tmpReadTime = _cursor.getInt(_cursorIndexOfReadTime);
                final boolean _tmpIsSelected;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsSelected);
                _tmpIsSelected = _tmp_2 != 0;
                final long _tmpCurrentVolId;
                _tmpCurrentVolId = _cursor.getLong(_cursorIndexOfCurrentVolId);
                final int _tmpCurrentVolSeq;
                _tmpCurrentVolSeq = _cursor.getInt(_cursorIndexOfCurrentVolSeq);
                _result = new Comic(_tmpAuthor,_tmpCategory,_tmpCover,_tmpDateUpdate,_tmpId,_tmpTitle,_tmpVid,_tmpVolume,_tmpAdult,_tmpContent,_tmpHComic,_tmpPay,_tmpStatus,_tmpUploader,_tmpInCollect,_tmpShowHistory,_tmpReadTime,_tmpIsSelected,_tmpCurrentVolId,_tmpCurrentVolSeq);
            } else {
                // An empty result, such as getComic(7) when no row has id 7, returns null, so
                // callers must check for it.
                _result = null;
            }
            // Safe to return before finally closes the cursor, because every field has already
            // been copied into the Comic.
            return _result;
        } finally {
            // Closing the cursor and releasing the statement both happen in finally, so they
            // also run when reading a column throws.
            _cursor.close();
            _statement.release();
        }
    }


    /**
     * Builds a factory whose sources page through the comics marked as collected.
     */
    @Override
    public DataSource.Factory<Integer, Comic> getCollectedFactory() {
        // Same mapping as getHistoryFactory, but filtered on inCollect == 1 and still ordered by
        // id.
        final String _sql = "SELECT * FROM Comic WHERE inCollect == 1 ORDER BY id ";
        // As with the history query, acquired once per factory and shared by each source the
        // factory creates.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new DataSource.Factory<Integer, Comic>() {
            @Override
            public LimitOffsetDataSource<Comic> create() {
                // Also watches the whole Comic table, so updates that change inCollect or any
                // other column invalidate the open source.
                return new LimitOffsetDataSource<Comic>(database, _statement, false, "Comic") {
                    @Override
                    protected List<Comic> convertRows(Cursor cursor) {
                        final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(cursor, "author");
                        final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
                        final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(cursor, "cover");
                        final int _cursorIndexOfDateUpdate = CursorUtil.getColumnIndexOrThrow(cursor, "dateUpdate");
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                        final int _cursorIndexOfVid = CursorUtil.getColumnIndexOrThrow(cursor, "vid");
                        final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(cursor, "volume");
                        final int _cursorIndexOfAdult = CursorUtil.getColumnIndexOrThrow(cursor, "adult");
                        final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
                        final int _cursorIndexOfHComic = CursorUtil.getColumnIndexOrThrow(cursor, "HComic");
                        final int _cursorIndexOfPay = CursorUtil.getColumnIndexOrThrow(cursor, "pay");
                        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                        final int _cursorIndexOfUploader = CursorUtil.getColumnIndexOrThrow(cursor, "uploader");
                        final int _cursorIndexOfInCollect = CursorUtil.getColumnIndexOrThrow(cursor, "inCollect");
                        final int _cursorIndexOfShowHistory = CursorUtil.getColumnIndexOrThrow(cursor, "showHistory");
                        final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(cursor, "readTime");
                        final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(cursor, "isSelected");
                        final int _cursorIndexOfCurrentVolId = CursorUtil.getColumnIndexOrThrow(cursor, "currentVolId");
                        final int _cursorIndexOfCurrentVolSeq = CursorUtil.getColumnIndexOrThrow(cursor, "currentVolSeq");
                        // Same page-sized capacity and by-name column lookup as in the history
                        // mapper.
                        final List<Comic> _result = new ArrayList<>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final String _tmpAuthor;
                            _tmpAuthor = cursor.getString(_cursorIndexOfAuthor);
                            final String _tmpCategory;
                            _tmpCategory = cursor.getString(_cursorIndexOfCategory);
                            final String _tmpCover;
                            _tmpCover = cursor.getString(_cursorIndexOfCover);
                            final String _tmpDateUpdate;
                            _tmpDateUpdate = cursor.getString(_cursorIndexOfDateUpdate);
                            final long _tmpId;
                            _tmpId = cursor.getLong(_cursorIndexOfId);
                            final String _tmpTitle;
                            _tmpTitle = cursor.getString(_cursorIndexOfTitle);
                            final int _tmpVid;
                            _tmpVid = cursor.getInt(_cursorIndexOfVid);
                            final String _tmpVolume;
                            _tmpVolume = cursor.getString(_cursorIndexOfVolume);
                            final int _tmpAdult;
                            _tmpAdult = cursor.getInt(_cursorIndexOfAdult);
                            final String _tmpContent;
                            _tmpContent = cursor.getString(_cursorIndexOfContent);
                            final int _tmpHComic;
                            _tmpHComic = cursor.getInt(_cursorIndexOfHComic);
                            final int _tmpPay;
                            _tmpPay = cursor.getInt(_cursorIndexOfPay);
                            final int _tmpStatus;
                            _tmpStatus = cursor.getInt(_cursorIndexOfStatus);
                            final String _tmpUploader;
                            _tmpUploader = cursor.getString(_cursorIndexOfUploader);
                            final boolean _tmpInCollect;
                            final int _tmp;
                            _tmp = cursor.getInt(_cursorIndexOfInCollect);
                            // Because the query keeps only rows with inCollect == 1, this is true
                            // for every loaded row.
                            _tmpInCollect = _tmp != 0;
                            final boolean _tmpShowHistory;
                            final int _tmp_1;
                            _tmp_1 = cursor.getInt(_cursorIndexOfShowHistory);
                            _tmpShowHistory = _tmp_1 != 0;
                            final int _tmpReadTime;
                            _tmpReadTime = cursor.getInt(_cursorIndexOfReadTime);
                            final boolean _tmpIsSelected;
                            final int _tmp_2;
                            _tmp_2 = cursor.getInt(_cursorIndexOfIsSelected);
                            _tmpIsSelected = _tmp_2 != 0;
                            final long _tmpCurrentVolId;
                            _tmpCurrentVolId = cursor.getLong(_cursorIndexOfCurrentVolId);
                            final int _tmpCurrentVolSeq;
                            _tmpCurrentVolSeq = cursor.getInt(_cursorIndexOfCurrentVolSeq);
                            final Comic _item;
                            // Same constructor-order rule as in the history mapper; all three
                            // mappers must change together.
                            _item = new Comic(_tmpAuthor,_tmpCategory,_tmpCover,_tmpDateUpdate,_tmpId,_tmpTitle,_tmpVid,_tmpVolume,_tmpAdult,_tmpContent,_tmpHComic,_tmpPay,_tmpStatus,_tmpUploader,_tmpInCollect,_tmpShowHistory,_tmpReadTime,_tmpIsSelected,_tmpCurrentVolId,_tmpCurrentVolSeq);
                            _result.add(_item);
                        }
                        // A page with no rows returns an empty list, not null.
                        return _result;
                    }
                };
            }
        };

    }

}
