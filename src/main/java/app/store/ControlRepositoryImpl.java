/*
 * Implements ControlRepository with raw SQL on the Room database; writes go through the open
 * helper's writable database. isFlag keeps three states across the round trip: null, true and
 * false are stored as SQL NULL, 1 and 0 and read back the same way.
 */
package app.store;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class ControlRepositoryImpl implements ControlRepository {
    public final RoomDatabase __db;

    public ControlRepositoryImpl(RoomDatabase db) {
        this.__db = db;
    }

    SupportSQLiteDatabase db() {
        return __db.getOpenHelper().getWritableDatabase();
    }

    @Override
    public ControlState findByName(String name) {
        // SELECT * means the columns are found by name; no match gives null.
        try (Cursor c = __db.query(new SimpleSQLiteQuery("SELECT * FROM controls WHERE name = ? LIMIT 1", new Object[]{name}))) {
            if (!c.moveToFirst()) return null;
            ControlState s = new ControlState();
            s.name = c.getString(c.getColumnIndexOrThrow("name"));
            int f = c.getColumnIndexOrThrow("isFlag");
            // Any nonzero stored value reads as true.
            s.isFlag = c.isNull(f) ? null : c.getInt(f) != 0;
            s.flagKey = c.getString(c.getColumnIndexOrThrow("flagKey"));
            s.flagValue = c.getString(c.getColumnIndexOrThrow("flagValue"));
            s.flagVariant = c.getString(c.getColumnIndexOrThrow("flagVariant"));
            s.flagPayload = c.getString(c.getColumnIndexOrThrow("flagPayload"));
            return s;
        }
    }

    @Override
    public void insert(ControlState s) {
        // OR REPLACE overwrites a row that clashes on a unique key instead of failing.
        db().execSQL("INSERT OR REPLACE INTO controls(name, isFlag, flagKey, flagValue, flagVariant, flagPayload) VALUES (?,?,?,?,?,?)",
                new Object[]{s.name, s.isFlag == null ? null : (s.isFlag ? 1 : 0), s.flagKey, s.flagValue, s.flagVariant, s.flagPayload});
    }

    @Override
    public void updateControl(String name, String flagKey, Boolean isFlag, String flagValue, String flagVariant, String flagPayload) {
        // Values must follow the placeholder order, with name last for the WHERE. An unknown name
        // changes no row and does not insert one.
        db().execSQL("UPDATE controls SET flagKey = ?, isFlag = ?, flagValue = ?, flagVariant = ?, flagPayload = ? WHERE name = ?",
                new Object[]{flagKey, isFlag == null ? null : (isFlag ? 1 : 0), flagValue, flagVariant, flagPayload, name});
    }
}
