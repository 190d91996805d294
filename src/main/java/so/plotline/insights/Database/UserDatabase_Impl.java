/*
 * Builds the open helper from Room's configuration. On a new file it creates the eight tables in
 * SCHEMA, and TABLES names the same tables for dropping, clearing and change tracking. Each DAO
 * accessor creates its implementation on the first call under the instance lock and returns that
 * same object afterwards. The delegate's onOpen hands the opened database to RoomDatabase and sets
 * up the invalidation tracker.
 */
package so.plotline.insights.Database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import app.store.AttributeDao;
import app.store.AttributeDaoImpl;
import app.store.CacheDao;
import app.store.ControlRepository;
import app.store.StoredEventDao;
import app.store.StoredEventDaoImpl;
import app.store.StoryViewDao;
import app.store.StoryViewRoomDao;

/**
 * The implementation Room instantiates for UserDatabase: the version 8 schema and its DAOs.
 */
public final class UserDatabase_Impl extends UserDatabase {
    /**
     * TABLES and SCHEMA list the same eight tables in the same order. A table added only to SCHEMA
     * would be created but never dropped, cleared or tracked.
     */
    static final String[] TABLES = {"events", "widget_data", "init_data", "storyview", "stored_events", "feature_flags", "attributes", "controls"};
    static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS `events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventName` TEXT, `timestamps` TEXT, `properties` TEXT)",
            "CREATE TABLE IF NOT EXISTS `widget_data` (`clientElementId` TEXT NOT NULL, `widgetData` TEXT, `lastUpdated` INTEGER, PRIMARY KEY(`clientElementId`))",
            "CREATE TABLE IF NOT EXISTS `init_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `initData` TEXT, `ttl` INTEGER, `lastInitTime` INTEGER)",
            "CREATE TABLE IF NOT EXISTS `storyview` (`storyId` TEXT NOT NULL PRIMARY KEY, `last_viewed_slide_index` INTEGER, `lastUpdated` INTEGER)",
            "CREATE TABLE IF NOT EXISTS `stored_events` (`eventId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventName` TEXT, `eventProperties` TEXT, `timestamp` INTEGER)",
            "CREATE TABLE IF NOT EXISTS `feature_flags` (`featureFlagId` TEXT PRIMARY KEY NOT NULL, `key` TEXT, `inTargetGroup` INTEGER, `experimentType` TEXT, `variantId` TEXT, `payload` TEXT)",
            "CREATE TABLE IF NOT EXISTS `attributes` (`attributeName` TEXT NOT NULL PRIMARY KEY, `attribute_value` TEXT)",
            "CREATE TABLE IF NOT EXISTS `controls` (`name` TEXT NOT NULL PRIMARY KEY, `isFlag` INTEGER, `flagKey` TEXT, `flagValue` TEXT, `flagVariant` TEXT, `flagPayload` TEXT)"
    };

    private volatile StoryViewDao storyViewDao;
    private volatile ControlRepository controlRepository;
    private volatile CacheDao cacheDao;
    private volatile AttributeDao attributeDao;
    private volatile StoredEventDao storedEventDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // VERSION is compared with the file's stored version. On a mismatch with no registered
        // migration, Room's destructive fallback, where the configuration allows it, runs
        // dropAllTables and then createAllTables, and every row is lost.
        RoomOpenHelper helper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(VERSION) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                // CREATE TABLE IF NOT EXISTS lets this run without failing on a file that already
                // holds some of the tables.
                for (String sql : SCHEMA) db.execSQL(sql);
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                for (String t : TABLES) db.execSQL("DROP TABLE IF EXISTS `" + t + "`");
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                mDatabase = db;
                // Wires Room's invalidation tracker to this open connection so that writes to the
                // tables in TABLES can reach observers.
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {
            }

            @NonNull
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "event-db-schema-8", "event-db-schema-8");
        // The file name comes from the configuration Room was built with. The RoomOpenHelper above
        // is the callback that creates, upgrades and opens the file.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(helper).build());
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty, so no table has a shadow-table or view mapping, and the tracker
        // watches exactly the names in TABLES.
        return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), TABLES);
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // Deletes rows but keeps the tables. SQLite keeps the AUTOINCREMENT counters for events,
        // init_data and stored_events, so new ids continue after the highest one used.
        for (String t : TABLES) db.execSQL("DELETE FROM `" + t + "`");
    }

    @Override
    public synchronized StoryViewDao storyViewDao() {
        // Because this method is synchronized and the field is volatile, two threads calling at
        // once still share one StoryViewRoomDao. The other four accessors follow the same pattern.
        if (storyViewDao == null) storyViewDao = new StoryViewRoomDao(this);
        return storyViewDao;
    }

    @Override
    public synchronized ControlRepository controlRepository() {
        if (controlRepository == null) controlRepository = new app.store.ControlRepositoryImpl(this);
        return controlRepository;
    }

    @Override
    public synchronized CacheDao cacheDao() {
        if (cacheDao == null) cacheDao = new app.store.CacheDaoImpl(this);
        return cacheDao;
    }

    @Override
    public synchronized AttributeDao attributeDao() {
        if (attributeDao == null) attributeDao = new AttributeDaoImpl(this);
        return attributeDao;
    }

    @Override
    public synchronized StoredEventDao storedEventDao() {
        if (storedEventDao == null) storedEventDao = new StoredEventDaoImpl(this);
        return storedEventDao;
    }
}
