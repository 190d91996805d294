package app.event;

/** app.task.DelayedAction, as the event code names it. */
public class DelayedAction extends app.task.DelayedAction {
    public DelayedAction(Runnable action, long delayMillis) {
        super(action, delayMillis);
    }
}
