/*
 * Declares the Room database whose schema version is VERSION. Its five DAO accessors are
 * implemented by UserDatabase_Impl, and each returns a single instance per database object.
 */
package so.plotline.insights.Database;

import androidx.room.RoomDatabase;

import app.store.AttributeDao;
import app.store.CacheDao;
import app.store.ControlRepository;
import app.store.StoredEventDao;
import app.store.StoryViewDao;

/**
 * The SDK's Room database ("event-db-4", version 8). Room loads UserDatabase_Impl beside it.
 */
public abstract class UserDatabase extends RoomDatabase {
    /**
     * RoomOpenHelper compares this value with the version stored in the database file.
     */
    public static final int VERSION = 8;

    public abstract StoryViewDao storyViewDao();

    public abstract ControlRepository controlRepository();

    public abstract CacheDao cacheDao();

    public abstract AttributeDao attributeDao();

    public abstract StoredEventDao storedEventDao();
}
