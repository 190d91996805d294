/*
 * Storage for cached init data: newest row, clear all, append one.
 */
package app.store;

/** The init_data table. */
public interface CacheDao {
    CacheRecord getLatest();

    void deleteAll();

    void insert(CacheRecord record);
}
