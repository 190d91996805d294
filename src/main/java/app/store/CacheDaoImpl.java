/*
 * Implements CacheDao with raw SQL run on the given Room database.
 */
package app.store;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;

public final class CacheDaoImpl implements CacheDao {
    public final RoomDatabase __db;

    public CacheDaoImpl(RoomDatabase db) {
        this.__db = db;
    }

    @Override
    public CacheRecord getLatest() {
        // ORDER BY id DESC LIMIT 1 picks the row inserted last. With no rows, moveToFirst fails
        // and null is returned. Columns are read by position, so they must stay in the SELECT's
        // order.
        try (Cursor c = __db.query(new SimpleSQLiteQuery("SELECT initData, ttl, lastInitTime FROM init_data ORDER BY id DESC LIMIT 1"))) {
            if (!c.moveToFirst()) return null;
            CacheRecord r = new CacheRecord();
            r.data = c.getString(0);
            r.ttl = c.getLong(1);
            r.createdAt = c.getLong(2);
            return r;
        }
    }

    @Override
    public void deleteAll() {
        __db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM init_data");
    }

    @Override
    public void insert(CacheRecord r) {
        // id is left out, so the table assigns it; getLatest relies on that order.
        __db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO init_data(initData, ttl, lastInitTime) VALUES (?,?,?)",
                new Object[]{r.data, r.ttl, r.createdAt});
    }
}
