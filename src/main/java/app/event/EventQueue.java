package app.event;

/** tracking.EventQueue, as the event code names it. */
public class EventQueue extends tracking.EventQueue {
}
