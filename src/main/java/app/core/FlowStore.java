/*
 * Keeps two maps: byId holds each flow parsed from JSON, and byEvent maps an event name to the ids
 * of the flows it triggers. addFlows fills both maps. addFlowSteps replaces a flow's steps and
 * records the flow in lastFetched. removeJourneyFlows prunes a flow's journey siblings from both
 * maps. triggerFlows looks up the flows for each event (or lastFetched when events is null),
 * launches step 0 of the first flow found with steps, in the sets' unspecified order, and chains
 * later steps through onSkip.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import story.model.AdResponse;
import story.model.FlowCampaign;

/**
 * The flows the init data and campaign replies define, by id and by trigger event, with the
 * steps fetched for them. triggerFlows launches the first fetched step of a flow the events
 * trigger.
 */
public class FlowStore {
    public Map<String, Set<String>> byEvent = new HashMap<>();
    public Map<String, FlowCampaign> byId = new HashMap<>();

    public void addFlows(JSONArray flows) {
        for (int i = 0; flows != null && i < flows.length(); i++) {
            JSONObject f = flows.optJSONObject(i);
            if (f == null) continue;
            FlowCampaign flow = new FlowCampaign(f);
            // Flows without an id are skipped. A repeated id replaces the earlier flow in byId,
            // but the old flow's trigger events keep pointing at that id.
            if (flow.id.isEmpty()) continue;
            byId.put(flow.id, flow);
            // A set per event keeps an id from being listed twice when a flow is added again.
            for (String e : flow.triggerEvents) byEvent.computeIfAbsent(e, k -> new HashSet<>()).add(flow.id);
        }
    }

    /** Drops the other flows of the journey this flow belongs to. */
    public void removeJourneyFlows(String flowId) {
        FlowCampaign flow = byId.get(flowId);
        if (flow == null || flow.journeyId == null) return;
        // Iterates a copy because byId is modified inside the loop; the given flow itself is kept.
        for (FlowCampaign other : new HashSet<>(byId.values())) {
            if (!other.id.equals(flowId) && flow.journeyId.equals(other.journeyId)) {
                byId.remove(other.id);
                // Event sets may be left empty; triggerFlows then finds no ids in them and moves
                // on.
                for (Set<String> ids : byEvent.values()) ids.remove(other.id);
            }
        }
    }

    public void addFlowSteps(String flowId, String journeyId, JSONArray steps) {
        FlowCampaign flow = byId.get(flowId);
        if (flow == null) return;
        // lastFetched is set even when steps is empty; a later trigger without events then finds
        // this flow and skips it for having no steps.
        lastFetched = flowId;
        // A null journeyId keeps the flow's existing journey.
        if (journeyId != null) flow.journeyId = journeyId;
        flow.steps.clear();
        for (int i = 0; steps != null && i < steps.length(); i++) {
            if (steps.optJSONObject(i) != null) flow.steps.add(new AdResponse(steps.optJSONObject(i)));
        }
    }

    /** The flow whose steps came last: a launch without events (LAUNCH_CAMPAIGN) shows it. */
    public String lastFetched;

    public void triggerFlows(Context context, Set<String> events, boolean forTest) {
        if (InsightsManager.getInstance().isCampaignLimitReached()) return;
        // A null events set becomes a single null event, which selects lastFetched instead of a
        // byEvent lookup.
        Set<String> names = events != null ? events : java.util.Collections.singleton((String) null);
        for (String event : names) {
            Set<String> ids = event != null ? byEvent.get(event)
                    : lastFetched != null ? java.util.Collections.singleton(lastFetched) : null;
            if (ids == null) continue;
            for (String id : ids) {
                FlowCampaign flow = byId.get(id);
                if (flow == null || flow.steps.isEmpty()) continue;
                // With no current activity, the whole call ends, not just this flow.
                Activity activity = EventCampaignTrigger.currentActivity(context);
                if (activity == null) return;
                // Only step 0 starts a flow; later steps are reached through onSkip.
                AdResponse step = flow.steps.get(0);
                InsightsManager.getInstance().getScreenState().flowType = step.type;
                ViewManager.launchFlow(activity, step, new ViewManager.FlowEventListener() {
                    @Override
                    public void onEnd(String adId) {
                    }

                    @Override
                    public void onShown(String adId) {
                        InsightsManager.getInstance().incrementSessionCount();
                    }

                    @Override
                    public void onSkip(String adId, String action) {
                        // The named step of this flow, once ViewManager has freed its flow slot.
                        for (AdResponse next : flow.steps) {
                            // action carries the id of the step to show next; a skip naming no
                            // step of this flow ends the chain.
                            if (!next.id.equals(action)) continue;
                            new Handler(Looper.getMainLooper()).post(() -> {
                                InsightsManager.getInstance().getScreenState().flowType = next.type;
                                // Passes this same listener on, so the next step's shows count
                                // toward the session and its skips chain in the same way.
                                ViewManager.launchFlow(activity, next, this);
                            });
                            return;
                        }
                    }
                });
                // At most one flow is launched per call, because this return leaves both loops
                // after the first launch.
                return;
            }
        }
    }
}
