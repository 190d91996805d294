/*
 * Contract for queueing events, reading the oldest ones, and deleting by id.
 */
package app.store;

import java.util.List;

public interface StoredEventDao {

    void insertAll(StoredEvent... events);

    List<StoredEvent> getOldest(int limit);

    void deleteByIds(List<Integer> ids);
}
