/*
 * Routes each tracked event into campaign checks. Until the manager is ready the event is only
 * buffered. Once ready, it records first occurrences, adds the ids of property-matched rules to
 * the triggered set, runs local flows, and forwards events for widget updates or queued upload. It
 * then posts a CampaignTriggeredEvent and collects the flow, journey and other campaign ids
 * reached by the triggered set. checkEligibility splits those campaigns by priority, and
 * triggerCampaigns filters them by limits, shows an optional loader, fetches from the server and
 * acts on the returned campaign type. All shared state lives in the InsightsManager singleton, and
 * currentActivity decides whether there is a screen to show a survey on.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import app.api.ApiCallback;
import app.api.EventTracker;
import app.event.CampaignMatcher;
import app.event.DelayedAction;
import app.event.EventBus;
import app.event.EventQueue;
import app.story.DrawableFactory;
import app.story.Logger;
import app.story.StoryPreloader;
import app.store.CampaignTriggeredEvent;
import app.store.WidgetUpdateEvent;
import app.survey.SurveyBottomSheet;
import app.survey.TimedImagePopup;

import story.model.CampaignConfig;
import story.model.CampaignRules;
import story.model.EventRequest;
import story.model.FlowCampaign;
import story.model.JourneyCampaign;
import story.model.OtherCampaign;
import story.model.SurveyQuestion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCampaignTrigger {

    /**
     * Walks the ContextWrapper chain through getBaseContext until it finds an Activity. It returns
     * null when the chain ends at a context that is not a wrapper, or when context is null,
     * because instanceof is false for null.
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    /**
     * Without a context, any survey shown later falls back to the manager's current activity in
     * currentActivity.
     */
    public static void trackEvent(final String eventName) {
        trackEvent(eventName, null, null);
    }

    /**
     * Tracks Event for triggering campaigns.
     *
     * @param eventName Name to track an event with.
     * @param eventData Key-value pairs containing event property (PROPERTY-NAME, PROPERTY-VALUE).
     */

    public static void trackEvent(final String eventName, final JSONObject eventData) {
        trackEvent(eventName, eventData, null);
    }

    /**
     * Tracks Event for triggering campaigns.
     *
     * @param eventName Name to track an event with.
     * @param eventData Key-value pairs containing event property (PROPERTY-NAME, PROPERTY-VALUE).
     * @param context Context used to show campaigns. Can be null.
     */
    public static void trackEvent(final String eventName, final JSONObject eventData, final Context context) {
        // All later steps use the value returned by copyProperties rather than eventData. It is
        // checked for null before each use, so an event without properties still goes through the
        // whole path.
        final JSONObject properties = DrawableFactory.copyProperties(eventData);

        // While the manager is not ready, no flows, widgets or campaigns are evaluated for this
        // call; the event is only kept through addRecentEvent.
        if (!InsightsManager.getInstance().isReady()) {
            // Until ready, only collect the event
            InsightsManager.getInstance().addRecentEvent(eventName, properties);
            return;
        }
        InsightsManager insightsManager = InsightsManager.getInstance();

        // The set starts with the tracked name and gains the ids of matched rules. It then drives
        // flow triggering, widget forwarding and campaign lookup, and being a set it collapses
        // duplicates.
        Set<String> triggeredEvents = new HashSet<>();
        triggeredEvents.add(eventName);

        // Track the first instance of the event.
        if (insightsManager.shouldTrackEvents()) {
            // Only property key names are sent, never values, and the name joins the seen set
            // afterwards. For example, the first trackEvent("purchase", {"amount":5}) sends
            // ["amount"], and later "purchase" calls send nothing here.
            if (!insightsManager.getSeenSet().contains(eventName)) {
                List<String> propertyKeys = new ArrayList<>();
                if (properties != null) {
                    Iterator<String> keys = properties.keys();
                    while (keys.hasNext()) propertyKeys.add(keys.next());
                }
                EventTracker.trackFirstEvent(eventName, propertyKeys, null, null);
                insightsManager.getSeenSet().add(eventName);
            }
        }
        // if we have properties, it should match against the ones that have properties matching
        if (properties != null && insightsManager.getStoryMap().size() > 0) {
            ArrayList<JSONObject> events = insightsManager.getStoryMap().get(eventName);

            if (events != null && events.size() > 0) {
                triggeredEvents.addAll(CampaignMatcher.match(events, properties));
            }
        }

        // Local flows run with the caller's context before any network call, with forTest false.
        InsightsManager.getInstance().getFlowStore().triggerFlows(context, triggeredEvents, false);
        String widgetEnabledMode = InsightsManager.getInstance().getTrackingMode();

        // getTrackingMode is dereferenced directly, so it must not return null. The block runs in
        // mode "ALL" or "SELECTED", or whenever any widget id is enabled.
        if (widgetEnabledMode.equals("ALL")
            || widgetEnabledMode.equals("SELECTED")
            || InsightsManager.getInstance().getEnabledIds().size() > 0) {
            JSONArray events = new JSONArray();
            try {
                // for every event that was triggered
                for (String ev : triggeredEvents) {
                    JSONObject eventObj = new JSONObject();
                    eventObj.put("eventName", ev);
                    // Only the tracked event carries the properties; ids added by matching are
                    // sent by name alone.
                    if (properties != null && eventName.equals(ev)) {
                        eventObj.put("properties", properties);
                    }
                    // if it is being used by a widget
                    if (InsightsManager.getInstance().getEnabledIds().contains(ev)) {
                        events.put(eventObj);
                        // otherwise queue it for "ALL" or for selected events
                    } else {
                        if (widgetEnabledMode.equals("ALL")) {
                            EventRequest event = new EventRequest(eventObj);
                            EventQueue.enqueue(event);
                        } else if (widgetEnabledMode.equals("SELECTED")
                            && InsightsManager.getInstance().getAllowedKeys().contains(ev)) {
                            EventRequest event = new EventRequest(eventObj);
                            EventQueue.enqueue(event);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // At most one updateWidgets request is made per call. A non-empty data.updatedWidgets
            // array in the response is posted as a WidgetUpdateEvent. Parse errors and request
            // failures are ignored.
            if (events.length() > 0) {
                // send the list of events to update
                EventTracker.updateWidgets(events, new ApiCallback() {
                    @Override public void onSuccess(JSONObject response) {
                        try {
                            JSONArray widgetIds = response.getJSONObject("data").optJSONArray("updatedWidgets");
                            if (widgetIds != null && widgetIds.length() > 0) {
                                EventBus.post(new WidgetUpdateEvent(widgetIds, true, true));
                            }
                        } catch (Exception ignored) {}
                    }
                    @Override public void onFailure() {}
                });
            }
        }

        // track the event to check for triggered campaigns
        CampaignTriggeredEvent event = new CampaignTriggeredEvent(
                eventName,
                triggeredEvents,
                properties
        );
        // Posted whatever the widget mode, and before any campaign lookup.
        EventBus.post(event);

        // Each of the three loops maps the triggered ids to campaign ids through its own store's
        // index. Using sets means a campaign reached by several triggered events is fetched once,
        // and null entries are skipped.
        Set<String> journeyIds = new HashSet<>();
        // journey ids for the triggered events
        for (String eventId : triggeredEvents) {
            if (insightsManager.getJourneyStore().eventToCampaignIds.containsKey(eventId)) {
                Set<String> ids = insightsManager.getJourneyStore().eventToCampaignIds.get(eventId);
                if (ids != null) {
                    journeyIds.addAll(ids);
                }
            }
        }

        Set<String> flowIds = new HashSet<>();
        // flow ids for the triggered events
        for (String eventId : triggeredEvents) {
            if (insightsManager.getFlowStore().byEvent.containsKey(eventId)) {
                Set<String> fls = insightsManager.getFlowStore().byEvent.get(eventId);
                if (fls != null) {
                    flowIds.addAll(fls);
                }
            }
        }

        Set<String> otherIds = new HashSet<>();
        // story ids for the triggered events
        for (String eventId : triggeredEvents) {
            if (insightsManager.getStoryStore().byEvent.containsKey(eventId)) {
                Set<String> sids = insightsManager.getStoryStore().byEvent.get(eventId);
                if (sids != null) {
                    otherIds.addAll(sids);
                }
            }
        }

        // A flow qualifies only when it exists, has no blockers and its rules are not blocked.
        // Journeys and other campaigns only need to exist by id. The order of the list is later
        // changed by sortCampaigns.
        List<CampaignConfig> campaigns = new ArrayList<>();
        if (flowIds.size() > 0) {
            for (String flowId : flowIds) {
                FlowCampaign flow = insightsManager.getFlowStore().byId.get(flowId);
                if (flow != null && flow.blockers.isEmpty()
                    && !CampaignRules.isBlocked(flow.rules)) {
                    campaigns.add(flow);
                }
            }
        }
        if (journeyIds.size() > 0) {
            for (String journeyId : journeyIds) {
                JourneyCampaign journey = insightsManager.getJourneyStore().campaigns.get(journeyId);
                if (journey == null) continue;

                campaigns.add(journey);
            }
        }
        if (otherIds.size() > 0) {
            for (String otherId : otherIds) {
                OtherCampaign other = insightsManager.getStoryStore().byId.get(otherId);
                if (other == null) continue;

                campaigns.add(other);
            }
        }

        // Called even with an empty list, in which case checkEligibility does nothing.
        checkEligibility(campaigns, eventName, triggeredEvents, properties, context);
    }

    /**
     * groupByPriority hands each priority group to the callback, and every non-empty group becomes
     * its own triggerCampaigns call with forTest false. An exception from one group is caught
     * inside the callback, so it does not propagate out of groupByPriority.
     */
    public static void checkEligibility(List<CampaignConfig> campaigns, final String eventName, final Set<String> triggeredEvents, final JSONObject properties, final Context context) {
        // do we have eligibile campaigns
        if (campaigns.size() > 0) {
            Logger.log("Eligibility check start with " + campaigns.size() + " campaigns");

            CampaignConfig.groupByPriority(campaigns, (group, priority) -> {
                if (group.size() == 0) return;

                try {
                    Logger.log("Campaign Trigger start with " + group.size() + " campaigns");
                    triggerCampaigns(group, eventName, triggeredEvents, properties, context, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Requests the campaign to show for the given campaigns and handles the response.
     *
     * @param campaigns Campaigns to trigger.
     * @param eventName The event to be tracked.
     * @param triggeredEvents Events triggered together with the tracked event.
     * @param properties The properties of the event to be tracked. Can be null.
     * @param context Activity context. Can be null.
     */
    public static void triggerCampaigns(List<CampaignConfig> campaigns, final String eventName, final Set<String> triggeredEvents, final JSONObject properties, final Context context, final boolean forTest) {
        // if there are no campaigns or the limit is reached - no more evaluations to be done.
        if (campaigns.isEmpty()
        || InsightsManager.getInstance().isCampaignLimitReached()) return;

        // Once the session count is reached, only campaigns with shouldIgnoreFreqCap survive. For
        // example, three campaigns with one exempt leave a single campaign, and none exempt ends
        // the call at the following empty check.
        if (InsightsManager.getInstance().hasReachedSessionCount()) {
            Logger.log("Exceeded Session Campaign Limit");
            // keep only campaigns exempt from the session limit
            List<CampaignConfig> filtered = new ArrayList<>();
            for (CampaignConfig campaign : campaigns) {
                if (campaign.shouldIgnoreFreqCap) {
                    filtered.add(campaign);
                }
            }
            // Reassigning the parameter leaves the caller's list unfiltered.
            campaigns = filtered;
        }
        // return if the campaign list becomes empty
        if (campaigns.isEmpty()) return;

        // prepare campaigns
        DrawableFactory.prepareCampaigns(campaigns);
        // sort campaigns
        DrawableFactory.sortCampaigns(campaigns);

        // The first campaign with loader settings shows its loader while it is fetched; showing a
        // flow or a survey dismisses it.
        for (CampaignConfig campaign : campaigns) {
            // Campaigns without a loader image are skipped, and the loop breaks after the first
            // one that has one, so at most one loader is shown. loaderSettings and its imageUrl
            // must be non-null here.
            if (campaign.loaderSettings.imageUrl.isEmpty()) continue;
            // Posting to the main looper keeps the popup's view work on the UI thread whatever
            // thread calls this method.
            new Handler(Looper.getMainLooper()).post(() -> {
                TimedImagePopup loader = new TimedImagePopup(campaign.loaderSettings);
                loader.showAtCenter();
                ViewManager.getInstance().setProgressDialog(loader);
            });
            break;
        }

        // fetch campaigns
        EventTracker.fetchCampaigns(campaigns, eventName, properties, response -> {
            // A missing data object or campaignType throws a JSONException that is caught at the
            // end, which drops the whole response.
            try {
                JSONObject data = response.getJSONObject("data");
                String campaignType = data.getString("campaignType");

                Logger.log("Campaign trigger response received with " + campaignType);

                // Each journey id listed here is logged as its own control-group assignment event
                // carrying journeyId; the flow list below does the same with flowId.
                if (data.has("newJourneysNotEntered")) {
                    JSONArray jIds = data.getJSONArray("newJourneysNotEntered");
                    for (int i = 0; i < jIds.length(); i++) {
                        JSONObject jData = new JSONObject();
                        jData.put("journeyId", jIds.getString(i));
                        DrawableFactory.logEvent("Plotline Control Group Assigned", jData, null);
                    }
                }

                if (data.has("newFlowsNotShown")) {
                    JSONArray jIds = data.getJSONArray("newFlowsNotShown");
                    for (int i = 0; i < jIds.length(); i++) {
                        JSONObject fData = new JSONObject();
                        fData.put("flowId", jIds.getString(i));
                        DrawableFactory.logEvent("Plotline Control Group Assigned", fData, null);
                    }
                }

                // Any campaign type other than the three cases leaves the response unused apart
                // from the control-group logging above.
                switch (campaignType) {
                    case "JOURNEY": {
                        // A journey only stores its next flow: the journey is marked entered and
                        // the flow is added as a one-element array. Nothing is triggered in this
                        // branch.
                        JSONObject journeyData = data.getJSONObject("journeyData");
                        JSONObject nextFlowData = journeyData.getJSONObject("nextFlow");

                        InsightsManager.getInstance().getStoryStore().markJourneyEntered(nextFlowData.getString("journeyId"));

                        JSONArray fArr = new JSONArray();
                        fArr.put(nextFlowData);
                        InsightsManager.getInstance().getFlowStore().addFlows(fArr);
                        break;
                    }
                    case "FLOW": {
                        JSONObject flowData = data.getJSONObject("flowData");
                        String flowId = flowData.getString("flowId");
                        // When the flow belongs to a journey, removeJourneyFlows runs before the
                        // new steps are added under that journey id.
                        DrawableFactory.markCampaign(flowId);
                        String journeyId = null;
                        if (flowData.has("journeyId")) {
                            journeyId = flowData.getString("journeyId");
                            InsightsManager.getInstance().getFlowStore().removeJourneyFlows(flowId);
                        }
                        JSONArray flowSteps = flowData.getJSONArray("flowSteps");
                        InsightsManager.getInstance().getFlowStore().addFlowSteps(flowId, journeyId, flowSteps);

                        // Flows are triggered again with the same triggered events now that the
                        // fetched steps are stored, and forTest is passed through.
                        InsightsManager.getInstance().getFlowStore().triggerFlows(context, triggeredEvents, forTest);

                        // Labels are assigned after triggerFlows, and only to a flow found in
                        // byId.
                        if (flowData.has("labels")) {
                            CampaignConfig fl = InsightsManager.getInstance().getFlowStore().byId.get(flowId);
                            if (fl != null) fl.labels = flowData.getJSONObject("labels");
                        }
                        break;
                    }
                    case "STUDY": {
                        JSONObject studyData = data.getJSONObject("studyData");

                        String studyId = studyData.getString("studyId");
                        DrawableFactory.markCampaign(studyId);

                        // When no thank-you screen is wanted, the fallback text is still passed to
                        // the sheet.
                        Boolean showThankYouScreen = studyData.getBoolean("showThankYouScreen");
                        final String thankYouText = showThankYouScreen ? studyData.getString("thankYouScreenText") : "Thanks for your input!";

                        final List<SurveyQuestion> questions = SurveyQuestion.parseQuestions(studyData.getJSONArray("questions"));
                        // This return leaves the whole response callback. The study has already
                        // been marked, but nothing is shown and the session count is not touched.
                        if (questions.size() == 0) return;

                        // hidePlotline is false when the key is absent. delay is required: a
                        // missing key throws and drops the response.
                        final Boolean hidePlotline = studyData.has("hidePlotline") && studyData.getBoolean("hidePlotline");
                        final Integer delay = studyData.getInt("delay");

                        // Labels are stored on the journey store entry under the study id, where
                        // the shown event below reads them back.
                        if (studyData.has("labels")) {
                            JourneyCampaign j = InsightsManager.getInstance().getJourneyStore().campaigns.get(studyId);
                            if (j != null) j.labels = studyData.getJSONObject("labels");
                        }

                        // The activity and the campaign limit are checked when the delayed action
                        // runs, not when the response arrives. A screen that is no longer started,
                        // or a limit reached meanwhile, cancels the survey.
                        EventBus.post(new DelayedAction(() -> {
                            final Activity activity = currentActivity(context);
                            if (activity == null) return;
                            // the limit may have been reached while waiting
                            if (InsightsManager.getInstance().isCampaignLimitReached()) {
                                return;
                            }
                            // The session count rises before the sheet is built, so a sheet that
                            // fails to build, or whose first step has no view, still counts.
                            InsightsManager.getInstance().incrementSessionCount();
                            try {
                                // dismiss any older dialog
                                FlowManager.getInstance().dismissProgressDialog();

                                final SurveyBottomSheet bottomSheet = SurveyBottomSheet.create(activity, studyId, questions, showThankYouScreen, thankYouText, hidePlotline);
                                // a sheet whose first step could not be built is not shown
                                if (bottomSheet.currentStepView.getView() == null) return;
                                // The campaign is marked active before preloading, but the sheet
                                // appears only from the preload callback.
                                InsightsManager.getInstance().setCampaignActive(true);
                                // preload resources
                                StoryPreloader.loadQuestions(activity, questions, () -> {
                                    // called when preloading is complete
                                    try {
                                        // After the sheet shows, a study-shown event is logged
                                        // with studyId and, when getLoadTimes has them, apiTime
                                        // and loadTime, plus the labels stored for the study.
                                        bottomSheet.show();
                                        JSONObject eventData = new JSONObject();
                                        eventData.put("studyId", studyId);
                                        Pair<Integer, Integer> loadTimes = DrawableFactory.getLoadTimes(studyId);
                                        if (loadTimes != null) {
                                            if (loadTimes.first != null) eventData.put("apiTime", loadTimes.first);
                                            if (loadTimes.second != null) eventData.put("loadTime", loadTimes.second);
                                        }
                                        JourneyCampaign j = InsightsManager.getInstance().getJourneyStore().campaigns.get(studyId);
                                        JSONObject labels = j != null ? j.labels : null;
                                        DrawableFactory.logEvent("Plotline Study Shown", eventData, labels);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, delay));
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * With a null context it uses the manager's current activity, and findActivity(null) yields
     * null. A FragmentActivity is returned only while its lifecycle is STARTED or RESUMED. Other
     * activities are returned without a lifecycle check.
     */
    public static Activity currentActivity(Context parentCtx) {
        Activity activity = null;
        if (parentCtx != null) {
            activity = findActivity(parentCtx);
        } else {
            Context ctx = InsightsManager.getInstance().getCurrentActivity();
            activity = findActivity(ctx);
        }
        if (activity != null && activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            // we should be in the resumed state before we show stuff
            if (fragmentActivity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED &&
            fragmentActivity.getLifecycle().getCurrentState() != Lifecycle.State.STARTED) {
                activity = null;
            }
        }
        return activity;
    }
}
