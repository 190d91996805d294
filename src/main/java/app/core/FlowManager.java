package app.core;

/**
 * ViewManager under the name the views and the lifecycle tracker use. ViewManager.ActionListener
 * extends this ActionListener, so one listener serves both names.
 */
public class FlowManager extends ViewManager {
    public interface ActionListener {
        void handleAction(String adId, String elementName,
                          String action, String actionData, String actionPlatform, boolean isInternalIntervention, boolean fromTimer);
    }
}
