/*
 * Backs AttributeDao with SQLite through Room, mapping Attribute objects to rows of the attributes
 * table, whose value column is attribute_value. The constructor builds one insertion adapter and
 * one reusable update statement, and both are tied to the same database that every method uses.
 * Writes run inside a transaction that is marked successful only after the statement completes, so
 * a thrown error rolls them back. Reads run a pooled query, turn each cursor row into a new
 * Attribute, and close the cursor and return the query in finally blocks.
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

public final class AttributeDaoImpl implements AttributeDao {
    public final RoomDatabase __db;

    /**
     * Binds an Attribute's name to parameter 1 and its value to parameter 2, writing NULL for a
     * null field.
     */
    public final EntityInsertionAdapter<Attribute> __insertionAdapterOfAttribute;

    /**
     * Compiled UPDATE statement that updateValue reuses across calls; it must be acquired before
     * binding and released after use.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdateValue;

    public AttributeDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAttribute = new EntityInsertionAdapter<Attribute>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict throw, and insertAll turns that into a
                // rollback of the whole batch.
                return "INSERT OR ABORT INTO `attributes`(`attributeName`,`attribute_value`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Attribute entity) {
                if (entity.attributeName == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.attributeName);
                }
                if (entity.attributeValue == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.attributeValue);
                }
            }
        };
        this.__preparedStmtOfUpdateValue = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE attributes SET attribute_value = ? WHERE attributeName = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(Attribute... attributes) {
        // Room's guard against running this blocking call inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        // One transaction covers the whole array, so either every attribute is inserted or, if one
        // insert throws, none are.
        __db.beginTransaction();
        try {
            __insertionAdapterOfAttribute.insert(attributes);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateValue(String name, String value) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateValue.acquire();
        // Parameter 1 is the new value and parameter 2 the name, matching the order of the SET and
        // WHERE clauses in the shared query.
        int _argIndex = 1;
        if (value == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, value);
        }
        _argIndex = 2;
        // A null name binds NULL, and because attributeName = NULL is never true in SQL, no row is
        // updated.
        if (name == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, name);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released in finally so the shared statement is handed back even when the update
            // throws.
            __preparedStmtOfUpdateValue.release(_stmt);
        }
    }

    @Override
    public Attribute findByName(String name) {
        // LIMIT 1 keeps only the first matching row if a name appears more than once.
        final String _sql = "SELECT * FROM attributes where attributeName = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // As with updates, a null name matches nothing, so the method returns null.
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name, and a missing column throws instead of
            // reading the wrong field.
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeName");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "attribute_value");
            final Attribute _result;
            // No row means no attribute with that name, and this is reported as null rather than
            // as an empty object.
            if (_cursor.moveToFirst()) {
                _result = new Attribute();
                _result.attributeName = _cursor.getString(_cursorIndexOfName);
                _result.attributeValue = _cursor.getString(_cursorIndexOfValue);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when reading a column
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Attribute> findByNames(List<String> names) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM attributes where attributeName IN (");
        // There is one placeholder per requested name: for three names the SQL ends in IN (?,?,?),
        // and the names are bound to parameters 1 to 3 in list order.
        final int _inputSize = names.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : names) {
            // A null name binds NULL and so never matches a row.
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
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeName");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "attribute_value");
            // The list is presized to the row count. Names with no row are simply absent, and the
            // order follows the database rather than the input list.
            final List<Attribute> _result = new ArrayList<Attribute>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Attribute _item_1;
                _item_1 = new Attribute();
                _item_1.attributeName = _cursor.getString(_cursorIndexOfName);
                _item_1.attributeValue = _cursor.getString(_cursorIndexOfValue);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
