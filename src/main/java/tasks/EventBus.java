package tasks;

/** Posts to the SDK's one dispatcher, tracking.EventBus. */
public class EventBus extends tracking.EventBus {
}
