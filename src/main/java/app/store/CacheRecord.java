package app.store;

/** The cached init data (init_data row): its JSON, time to live and when it was stored. */
public class CacheRecord {
    public String data;
    public long ttl;
    public long createdAt;
}
