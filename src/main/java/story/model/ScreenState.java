package story.model;

/** The screen the SDK last saw and the flow type shown on it. */
public class ScreenState {
    public String currentScreen = "";
    public String flowType = "";

    /** A flow the SDK knows, by id. */
    public FlowCampaign findCampaign(String flowId) {
        return app.core.InsightsManager.getInstance().getFlowStore().byId.get(flowId);
    }
}
