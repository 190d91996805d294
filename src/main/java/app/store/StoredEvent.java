/*
 * Row holder for one queued event with its properties and timestamp.
 */
package app.store;

public class StoredEvent {

    public int eventId;

    public String eventName;

    public String eventProperties;

    public Long timestamp;
}
