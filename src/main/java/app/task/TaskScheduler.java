package app.task;

/** Posts to the SDK's one dispatcher, tracking.EventBus. */
public class TaskScheduler extends tracking.EventBus {
}
