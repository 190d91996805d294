/*
 * Backs StoredEventDao with Room over the stored_events table, used as a queue: events are
 * appended in batches, read back oldest first, and removed by id. Inserts and deletes each run in
 * one transaction that rolls back if the statement throws. getOldest releases its cursor and
 * pooled query in a finally block. The eventId values it returns come from the same column that
 * deleteByIds matches against.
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

import java.util.ArrayList;
import java.util.List;

public final class StoredEventDaoImpl implements StoredEventDao {
    public final RoomDatabase __db;

    /**
     * Binds eventId, eventName, eventProperties and timestamp to parameters 1 to 4, writing NULL
     * for null object fields.
     */
    public final EntityInsertionAdapter<StoredEvent> __insertionAdapterOfStoredEvent;

    public StoredEventDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfStoredEvent = new EntityInsertionAdapter<StoredEvent>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an eventId of 0, the default for a new StoredEvent, into
                // NULL, so a new event is inserted without an explicit id.
                return "INSERT OR ABORT INTO `stored_events`(`eventId`,`eventName`,`eventProperties`,`timestamp`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, StoredEvent entity) {
                statement.bindLong(1, entity.eventId);
                if (entity.eventName == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.eventName);
                }
                if (entity.eventProperties == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.eventProperties);
                }
                if (entity.timestamp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, entity.timestamp);
                }
            }
        };
    }

    @Override
    public void insertAll(StoredEvent... events) {
        __db.assertNotSuspendingTransaction();
        // All events in the array go in one transaction; with INSERT OR ABORT, a conflict throws
        // and none of them are kept.
        __db.beginTransaction();
        try {
            __insertionAdapterOfStoredEvent.insert(events);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByIds(List<Integer> ids) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM stored_events WHERE eventId IN (");
        // One placeholder per id: ids [4, 9] give IN (?,?), bound to 4 and 9.
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled fresh on each call because the placeholder count varies with the list size.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Integer _item : ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<StoredEvent> getOldest(int limit) {
        // Ascending timestamp puts the oldest events first, and SQLite sorts NULL timestamps
        // before any value.
        final String _sql = "SELECT * FROM stored_events ORDER BY timestamp LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The limit is a bound parameter, so a limit of 50 returns at most 50 rows.
        _statement.bindLong(_argIndex, limit);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
            final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
            final int _cursorIndexOfEventProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "eventProperties");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final List<StoredEvent> _result = new ArrayList<StoredEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final StoredEvent _item;
                _item = new StoredEvent();
                final int _tmpEventId;
                // eventId is read as a primitive int because the field is not nullable.
                _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
                _item.eventId = _tmpEventId;
                final String _tmpEventName;
                _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
                _item.eventName = _tmpEventName;
                final String _tmpEventProperties;
                _tmpEventProperties = _cursor.getString(_cursorIndexOfEventProperties);
                _item.eventProperties = _tmpEventProperties;
                final Long _tmpTimestamp;
                // A NULL timestamp stays null instead of being read as a number.
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                    _tmpTimestamp = null;
                } else {
                    _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                }
                _item.timestamp = _tmpTimestamp;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
