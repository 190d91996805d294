/*
 * Backs StoryViewDao with Room over the storyview table, where each row holds a story id, the last
 * viewed slide index and an update time. The constructor prepares an insertion adapter and a
 * shared update statement on the same database. Writes run in a transaction that commits only if
 * the statement finishes. Reads map cursor rows to StoryView objects, keep NULL columns as null,
 * and close their cursor and pooled query in finally blocks.
 */
package app.store;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class StoryViewRoomDao implements StoryViewDao {
    public final RoomDatabase __db;

    /**
     * Binds storyId, last_viewed_slide_index and lastUpdated to parameters 1 to 3; a null index or
     * time is written as NULL rather than 0.
     */
    public final EntityInsertionAdapter<StoryView> __insertionAdapterOfStoryView;

    /**
     * UPDATE statement that updateViewState reuses, acquiring and releasing it on each call.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdateViewState;

    public StoryViewRoomDao(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfStoryView = new EntityInsertionAdapter<StoryView>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict throw, and insertAll then rolls the batch
                // back.
                return "INSERT OR ABORT INTO `storyview`(`storyId`,`last_viewed_slide_index`,`lastUpdated`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, StoryView entity) {
                if (entity.storyId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.storyId);
                }
                if (entity.lastViewedSlideIndex == null) {
                    statement.bindNull(2);
                } else {
                    // The Integer index is widened to a long for SQLite.
                    statement.bindLong(2, entity.lastViewedSlideIndex);
                }
                if (entity.lastUpdated == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.lastUpdated);
                }
            }
        };
        this.__preparedStmtOfUpdateViewState = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Parameter order is index, then time, then storyId, which is the order
                // updateViewState binds them in.
                final String _query = "UPDATE storyview SET last_viewed_slide_index = ?, lastUpdated = ?  WHERE storyId = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(StoryView... views) {
        __db.assertNotSuspendingTransaction();
        // One transaction per call: every view is inserted or, if any insert throws, none are.
        __db.beginTransaction();
        try {
            __insertionAdapterOfStoryView.insert(views);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateViewState(String storyId, Integer nextIndex, Long lastUpdated) {
        // Overwrites the index without comparing it to the stored one. A storyId with no row
        // changes nothing, and a null storyId matches no row.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateViewState.acquire();
        if (nextIndex == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindLong(1, nextIndex);
        }
        if (lastUpdated == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindLong(2, lastUpdated);
        }
        if (storyId == null) {
            _stmt.bindNull(3);
        } else {
            _stmt.bindString(3, storyId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released in finally so the shared statement is handed back even if the update
            // throws.
            __preparedStmtOfUpdateViewState.release(_stmt);
        }
    }

    @Override
    public StoryView findByStoryId(String storyId) {
        // LIMIT 1 keeps the first row if a story id appears more than once.
        final String _sql = "SELECT * FROM storyview where storyId = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (storyId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, storyId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "storyId");
            // Columns are looked up by name, and a missing column throws.
            final int _cursorIndexOfLastViewedSlideIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "last_viewed_slide_index");
            final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
            final StoryView _result;
            if (_cursor.moveToFirst()) {
                _result = new StoryView();
                _result.storyId = _cursor.getString(_cursorIndexOfStoryId);
                // isNull is checked first so a missing index stays null instead of becoming a
                // number.
                if (_cursor.isNull(_cursorIndexOfLastViewedSlideIndex)) {
                    _result.lastViewedSlideIndex = null;
                } else {
                    _result.lastViewedSlideIndex = _cursor.getInt(_cursorIndexOfLastViewedSlideIndex);
                }
                if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
                    _result.lastUpdated = null;
                } else {
                    _result.lastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
                }
            } else {
                // No row yields null, which StoryViewSaveTask takes as the cue to insert.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<StoryView> findByStoryIds(List<String> storyIds) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM storyview where storyId IN (");
        // One placeholder per id: ids [a, b, c] give IN (?,?,?), bound in list order; a null id
        // binds NULL and matches nothing.
        final int _inputSize = storyIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : storyIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "storyId");
            final int _cursorIndexOfLastViewedSlideIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "last_viewed_slide_index");
            final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
            // Rows come back in database order, not input order, and ids without a row are simply
            // missing from the list.
            final List<StoryView> _result = new ArrayList<StoryView>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final StoryView _item_1;
                _item_1 = new StoryView();
                _item_1.storyId = _cursor.getString(_cursorIndexOfStoryId);
                if (_cursor.isNull(_cursorIndexOfLastViewedSlideIndex)) {
                    _item_1.lastViewedSlideIndex = null;
                } else {
                    _item_1.lastViewedSlideIndex = _cursor.getInt(_cursorIndexOfLastViewedSlideIndex);
                }
                if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
                    _item_1.lastUpdated = null;
                } else {
                    _item_1.lastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
                }
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
