/*
 * Holds the SDK's process-wide state in one lazily created instance that the static entry points
 * reach through getInstance. initialize registers an ActivityLifecycleTracker and sets up the
 * config store, base URL, application context, Room database and flag manager, then hands the auth
 * key to ContextEventPoster. onInitData later fills the flow, study, story and event-matcher
 * stores from the server's init data, marks the manager ready and replays the buffered recent
 * events. startSessionWithActivity replaces the SessionManager on each screen change and may
 * dismiss the current flow on the main looper. identifyUser and flushEvents exchange data with the
 * server in background tasks that read and write the shared database.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import app.story.DrawableFactory;
import app.story.Logger;
import app.story.SurveyStyle;
import app.story2.StoryLauncher;
import app.survey.SurveyBottomSheet;

import callbacks.EventCallback;
import callbacks.EventListener;
import callbacks.SdkEventListener;
import callbacks.StoryListener;
import callbacks.WidgetListener;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

import story.model.ConfigStore;
import story.model.ControlState;
import story.model.EventTracker;
import story.model.ScreenState;
import story.model.StoryState;
import story.model.StoryStore;
import story.model.StringHelper;
import story.model.SurveyQuestion;
import story.model.WidgetStore;

import tracking.EventBus;
import tracking.EventQueue;
import tracking.FlagManager;
import tracking.SessionManager;

import android.os.AsyncTask;

import app.api.ApiClient;
import app.store.Attribute;
import app.store.AttributeDao;
import app.store.ControlsSyncTask;
import app.store.PushStore;
import app.store.StoredEvent;
import story.model.CampaignIndex;
import story.model.FlowCampaign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.store.AttributeListener;
import widgets.StoreEntry;
import app.store.WidgetUpdateEvent;

import so.plotline.insights.Database.PreferenceStore;
import so.plotline.insights.Database.UserDatabase;

/**
 * Static methods act on the instance from getInstance. The fields are public, so state can change
 * without going through the setters. Setters such as setTags, setEnabledIds and setTrackingMode
 * ignore null and keep the previous value.
 */
public class InsightsManager {


    /**
     * Returns the live list rather than a copy, so a caller's changes affect the manager.
     */
    public List<AttributeListener> getAttributeListeners() {
        return attributeListeners;
    }

    public List<AttributeListener> attributeListeners;
    /**
     * Created by the first getInstance call and reused after that. It is public, so it can also be
     * reassigned directly.
     */
    public static InsightsManager instance;
    public List<EmbeddedWidget.RenderCallback> renderCallbacks;
    public List<SdkEventListener> readyListeners;
    public UserDatabase database;
    public SessionManager sessionManager;
    public String userId = "";
    public EventListener eventListener;
    public FlagManager flagManager;
    public WidgetListener widgetListener;
    public StringHelper stringHelper;
    public ConcurrentHashMap<String, Pair<Long, Long>> sessionTimes;
    public WidgetUpdateEvent.UpdateListener updateListener;
    public ConcurrentHashMap<String, Double> metrics;
    public boolean debugMode = false;
    /**
     * Capped at maxRecentEvents by addRecentEvent. onInitData replays this list and then empties
     * it.
     */
    public List<Pair<String, JSONObject>> recentEvents;
    public final int maxRecentEvents = 100;
    public String currentScreen;
    public ActivityLifecycleTracker activityTracker;
    public JSONObject extraProperties;
    public JSONObject userProperties;
    public List<StoreEntry> storeEntries;
    public String appKey;
    /**
     * Replaced through setSdkSource or updateSdkSource.
     */
    public String sdkSource = "NATIVE";
    /**
     * initialize compares baseUrl with this constant to tell whether a custom URL was already set.
     */
    public static final String DEFAULT_BASE_URL = "https://api.analytics.example";
    public String baseUrl = DEFAULT_BASE_URL;
    /**
     * A value of 0 turns session counting off in incrementSessionCount and hasReachedSessionCount.
     */
    public int sessionCountTarget;
    public int sessionCount;
    public long sessionTimeoutMillis;
    public long minSessionMillis;
    public ConfigStore configStore;
    public ScreenState screenState;
    public EventQueue eventQueue;
    public EventTracker eventTracker;
    /**
     * Compared with campaignsShown, not sessionCount. Any negative value, such as the -1 set in
     * the constructor, makes isCampaignLimitReached return false.
     */
    public int sessionLimit;
    public ViewManager.StringCallback screenCallback;
    public WidgetStore widgetStore;
    public SurveyStyle surveyStyle;

    public int getRetryCount() {
        return retryCount;
    }

    public Map<Pair<String, String>, StoryState> storyStates;
    public int retryCount;
    /**
     * These are boxed Booleans. If one is set to null, any method that unboxes it throws, for
     * example isTrackingActive, shouldTrackEvents or isFlagFour.
     */
    public Boolean optedIn = false;
    public Boolean optedOut = false;
    public Boolean initialized = false;
    public Boolean forceEnabled = false;
    public Boolean trackingEnabled = false;
    public Boolean sessionActive = false;
    public Boolean flagOne = false;
    public Boolean flagTwo = true;
    public Boolean flagThree = true;

    /**
     * Fills every collection and store with an empty instance. The database, session manager, flag
     * manager, activity tracker, event queue, string helper, extraProperties and the event, widget
     * and update listeners stay null until something sets them.
     */
    public InsightsManager() {

        sessionTimeoutMillis = 1000;
        minSessionMillis = 500;
        configStore = new ConfigStore();
        eventTracker = new EventTracker();
        locale = "en";
        seenSet = new HashSet<>();
        tags = new HashSet<>();
        storyMap = new HashMap<>();
        trackingMode = "NONE";
        enabledIds = new HashSet<>();
        hiddenIds = new HashSet<>();
        sessionCountTarget = 0;
        sessionCount = 0;
        ignoredEvents = new HashSet<>();
        allowedKeys = new HashSet<>();
        screenState = new ScreenState();
        widgetStore = new WidgetStore();
        storyStore = new StoryStore();
        stories = new ArrayList<>();
        readyListeners = new ArrayList<>();
        renderCallbacks = new ArrayList<>();
        recentEvents = new ArrayList<>();
        userProperties = new JSONObject();
        attributeListeners = new ArrayList<>();
        surveyStyle = new SurveyStyle();
        sessionLimit = -1;
        currentScreen = "";
        appKey = "";
        storyStates = new HashMap<>();
        seenIds = new HashSet<>();
        storeEntries = new ArrayList<>();
        sessionTimes = new ConcurrentHashMap<>();
        metrics = new ConcurrentHashMap<>();
    }

    /**
     * Creates the instance on the first call. Later calls return the same object until the field
     * is reassigned.
     */
    public static InsightsManager getInstance() {
        if (instance == null) {
            instance = new InsightsManager();
        }
        return instance;
    }

    public static void setSdkSource(String source) {
        if (source != null) getInstance().updateSdkSource(source);
    }

    /**
     * Sets the in-memory locale, which also posts a locale event through setLocaleValue. It then
     * stores it as the "locale" preference. A null locale changes nothing.
     */
    public static void setLocale(Context context, String newLocale) {
        if (newLocale != null) {
            getInstance().setLocaleValue(newLocale);
            PreferenceStore.putString(context, "locale", newLocale);
        }
    }

    // Runs the listener right away once opted in, otherwise queues up to 15 of them.
    public static void queueForActivity(SdkEventListener listener) {
        // The opt-in check runs later on the main looper, so it sees the state at that time, not
        // at the call. A null listener is dropped. Once 15 listeners wait, any further ones are
        // discarded.
        try {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener == null) return;
                if (getInstance().isOptedIn()) {
                    listener.onReady();
                } else if (getInstance().readyListeners.size() < 15) {
                    getInstance().readyListeners.add(listener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setEventListener(EventListener listener) {
        getInstance().eventListener = listener;
    }

    public static void setWidgetListener(WidgetListener listener) {
        getInstance().widgetListener = listener;
    }

    public static void setFlagOne(boolean val) {
        getInstance().flagOne = val;
    }

    public static void setDebugMode(boolean val) {
        getInstance().debugMode = val;
    }

    /**
     * Passes null as the event data. A null event name is ignored.
     */
    public static void trackEventWithContext(String eventName, Context context) {
        if (eventName != null)
            EventCampaignTrigger.trackEvent(eventName, null, context);
    }

    /**
     * A null value is stored first. The unboxing in the if then throws, and that exception is
     * caught, so neither dismissCurrentFlow nor start runs.
     */
    public static void setSessionActive(Boolean value) {
        try {
            getInstance().sessionActive = value;
            if (value) {
                // The flow is dismissed before the session manager starts. getSessionManager stays
                // null until startSessionWithActivity has run, so the start call then throws and
                // the catch below swallows it.
                ActivityLifecycleTracker.dismissCurrentFlow();
                getInstance().getSessionManager().start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a null event name is filtered out. The data may be null.
     */
    public static void trackEventWithData(String eventName, JSONObject data) {
        if (eventName != null) {
            EventCampaignTrigger.trackEvent(eventName, data);
        }
    }

    public static void trackEventWithDataInContext(String eventName, JSONObject data, Context context) {
        if (eventName != null) {
            EventCampaignTrigger.trackEvent(eventName, data, context);
        }
    }

    public static void setFlagFour(boolean val) {
        getInstance().updateFlagFour(val);
    }

    /**
     * A null object is ignored. Other objects are forwarded unchanged.
     */
    public static void postJsonEvent(JSONObject eventData) {
        if (eventData != null)
            JsonEventPoster.postJsonEvent(eventData);
    }

    public static void trackCampaignEvent(String eventName) {
        if (eventName == null) return;
        EventCampaignTrigger.trackEvent(eventName);
    }

    public static void initialize(Context context, String authKey, String baseUrl) {
        // The tracker is created and registered only once. A second call finds activityTracker set
        // and skips this block, while the config, base URL, database, flag manager and auth steps
        // below still run on every call.
        if (context != null && context.getApplicationContext() != null && getInstance().activityTracker == null) {
            getInstance().activityTracker = new ActivityLifecycleTracker();
            Application app = (Application) context.getApplicationContext();
            // Registered lifecycle callbacks report only events that happen after registration. An
            // activity already on screen is therefore handed to the tracker directly, posted to
            // the main looper.
            Activity activity = EventCampaignTrigger.findActivity(context);
            if (activity != null) {

                if (getInstance().activityTracker != null) {
                    try {
                        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    getInstance().activityTracker.trackResumedActivity(activity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (getInstance().activityTracker != null)
                app.registerActivityLifecycleCallbacks(getInstance().activityTracker);
        }

        // Runs even with a null context or null base URL. Those values go to the config store's
        // init as they are.
        getInstance().getConfigStore().init(context, baseUrl);
        // The server is reached at the given base URL unless initializeWithBaseUrl set another.
        if (baseUrl != null && DEFAULT_BASE_URL.equals(getInstance().baseUrl)) getInstance().setBaseUrl(baseUrl);
        if (context != null) {
            // The application context is kept, not the passed one. getPushStore later reads it.
            getInstance().appContext = context.getApplicationContext();
            // openDatabase returns at once when a database already exists. The flag manager is
            // likewise built only once.
            getInstance().openDatabase(context);
            if (getInstance().flagManager == null) getInstance().flagManager = new FlagManager(context);
        }

        if (context != null && authKey != null) {
            // Runs only when both the context and the auth key are non-null. The config store's id
            // is read after the init call above.
            ContextEventPoster.postEvent(context, authKey, getInstance().getConfigStore().getId());
        }
    }

    /**
     * Setting the custom URL first makes baseUrl differ from DEFAULT_BASE_URL, so initialize keeps
     * it and passes the baseUrl argument only to the config store. With a null custom URL, the
     * default stays and initialize applies baseUrl instead.
     */
    public static void initializeWithBaseUrl(Context context, String authKey, String baseUrl, String customBaseUrl) {
        if (customBaseUrl != null) {
            getInstance().setBaseUrl(customBaseUrl);
        }
        initialize(context, authKey, baseUrl);
    }

    /**
     * The properties go only to surveyStyle.parseStyles. userProperties is changed by
     * mergeUserProperties and clearUserProperties, not here.
     */
    public static void addUserProperties(JSONObject properties) {
        if (properties != null) {
            getInstance().surveyStyle.parseStyles(properties);
        }
    }

    /**
     * Starts the session with no activity attached.
     */
    public static void startSession(String name) {
        if (name != null) {
            startSessionWithActivity(name, null);
        }
    }

    public static void startSessionWithActivity(String name, Activity activity) {
        if (name != null) {
            // Screen names are kept with an "a:" prefix.
            if (!name.startsWith("a:"))
                name = "a:" + name;
            // For example, "Home" becomes "a:Home", while "a:Home" stays as it is. name is
            // reassigned above, so the lambda below needs this effectively final copy.
            String finalName = name;
            // Updates screenState and calls the screen callback before the campaign event is
            // tracked for the new screen.
            getInstance().setCurrentScreen(name);
            trackCampaignEvent(finalName);
            // After this step only the new manager is reachable. The previous one is flagged
            // aborted rather than ended.
            if (getInstance().sessionManager != null)
                getInstance().sessionManager.setAborted(true);
            getInstance().sessionManager = new SessionManager(finalName);
            // The activity is null when the call comes from startSession.
            getInstance().sessionManager.attachActivity(activity);

            try {
                // Runs on the main looper after the current message. It dismisses the current flow only
                // while tracking is active, the current control state has ids, and its non-null
                // targetIds do not list this screen.
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        if (getInstance().isTrackingActive()) {
                            ControlState controlState = ViewManager.getInstance().currentState;
                            if (controlState != null) {
                                if (!controlState.ids.isEmpty()) {
                                    // For example, targetIds ["a:Cart"] on screen "a:Home"
                                    // dismisses the flow, while a null targetIds keeps it. If
                                    // isTrackingActive throws on a null flag, the catch below
                                    // swallows the exception.
                                    if (controlState.targetIds != null && !controlState.targetIds.contains(finalName))
                                        ActivityLifecycleTracker.dismissCurrentFlow();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when no session has been started.
     */
    public static void endCurrentSession() {
        if (getInstance().sessionManager != null) {
            getInstance().sessionManager.end();
        }
    }

    @Deprecated(forRemoval = true)
    public static void reset() {
        getInstance().setOptedOut(false);
        EventQueue.clear();
        FlagManager.clear();

        ActivityLifecycleTracker.dismissCurrentFlow();
        EventBus.post(new WidgetUpdateEvent(new JSONArray()));
    }

    /**
     * These are static delegates and do not use the stringHelper field.
     */
    public static Boolean isValidInput(String input) {
        return StringHelper.isValid(input);
    }

    public static String clean(String input) {
        return StringHelper.clean(input);
    }

    public static String escape(String input) {
        return StringHelper.escape(input);
    }

    /**
     * Uses the default question set. The call returns quietly when no Activity can be found from
     * the context.
     */
    public static void showMockStudy(Context context) {
        List<SurveyQuestion> questions = SurveyQuestion.getDefaultQuestions();
        Activity activity = EventCampaignTrigger.findActivity(context);

        if (activity == null) {
            return;
        }

        SurveyBottomSheet.create(activity,"mockStudy", questions, true, "Thanks for your input", false).show();
    }

    /**
     * Passes the arguments straight to the launcher, with no null checks here.
     */
    public static void showStudy(Context context, String id, String name) {
        StoryLauncher.launch(context,id,name);
    }

    public FlagManager getFlagManager() {
        return flagManager;
    }

    public StringHelper getStringHelper() {
        return stringHelper;
    }

    /**
     * optedOut is read only when the callback is registered, so opting out later does not remove
     * callbacks already added. A null optedOut throws on unboxing, and the catch swallows it.
     */
    public void addRenderCallback(EmbeddedWidget.RenderCallback callback) {
        try {
            if (!this.optedOut)
                renderCallbacks.add(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<SdkEventListener> getReadyListeners() {
        return readyListeners;
    }

    /**
     * Only sessionCount restarts at zero. campaignsShown keeps its value.
     */
    public void resetSessionCount() {
        this.sessionCount = 0;
    }

    public WidgetStore getWidgetStore() {
        return widgetStore;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSdkSource() {
        return this.sdkSource;
    }

    public Set<String> tags;

    public void setTags(Set<String> tags) {
        if (tags != null)
            this.tags = tags;
    }

    public ConfigStore getConfigStore() {
        return configStore;
    }

    public List<EventCallback> stories;

    public List<EventCallback> getStories() {
        return stories;
    }

    public void setStoryMap(HashMap<String, ArrayList<JSONObject>> storyMap) {
        if (storyMap != null)
            this.storyMap = storyMap;

    }

    public Boolean isOptedOut() {
        return optedOut;
    }

    /**
     * Keeps currentScreen and screenState.currentScreen in step. The callback runs synchronously
     * on the caller's thread.
     */
    public void setCurrentScreen(String currentScreen) {
        this.currentScreen = currentScreen;
        screenState.currentScreen = currentScreen;
        if (screenCallback != null) {
            screenCallback.onResult(currentScreen);
        }
    }

    public void setScreenCallback(ViewManager.StringCallback screenCallback) {
        this.screenCallback = screenCallback;
    }

    public Boolean isOptedIn() {
        return optedIn;
    }

    public void setFlagManager(FlagManager flagManager) {
        this.flagManager = flagManager;
    }

    public Boolean getIsTrackingEnabled() {
        return trackingEnabled;
    }

    /**
     * Each value goes unchanged to the event tracker.
     */
    public void setDeviceInfo(String appVersion, String notificationsEnabled, String androidId, String deviceManufacturer, String deviceModel) {
        getEventTracker().setAppVersion(appVersion);
        getEventTracker().setNotificationsEnabled(notificationsEnabled);
        getEventTracker().setAndroidId(androidId);
        getEventTracker().setDeviceManufacturer(deviceManufacturer);
        getEventTracker().setDeviceModel(deviceModel);
    }

    public Set<String> seenSet;

    public EventTracker getEventTracker() {
        return eventTracker;
    }

    /**
     * Returns "yes" or "no". A null trackingEnabled throws on unboxing.
     */
    public String getIsTrackingString() {
        return trackingEnabled ? "yes" : "no";
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public StoryStore getStoryStore() {
        return storyStore;
    }

    public void setSeenSet(Set<String> seenSet) {
        if (seenSet != null)
            this.seenSet = seenSet;
    }

    public ConcurrentHashMap<String, Pair<Long, Long>> getSessionTimes() {
        return sessionTimes;
    }

    public void setEventQueue(EventQueue eventQueue) {
        this.eventQueue = eventQueue;
    }

    public EventQueue getEventQueue() {
        return eventQueue;
    }

    public StoryStore storyStore;

    public Set<String> getEnabledIds() {
        return enabledIds;
    }

    public void setStringHelper(StringHelper stringHelper) {
        this.stringHelper = stringHelper;
    }

    public String getTrackingMode() {
        return trackingMode;
    }

    public JSONObject getExtraProperties() {
        return extraProperties;
    }

    public void setOptedOut(Boolean optedOut) {
        this.optedOut = optedOut;
    }

    public void setOptedIn(Boolean optedIn) {
        this.optedIn = optedIn;
    }

    /**
     * Reads the singleton's field instead of this instance's field.
     */
    public EventListener getEventListener() {
        return getInstance().eventListener;
    }

    public void setTrackingEnabled(Boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public WidgetListener getWidgetListener() {
        return getInstance().widgetListener;
    }

    public StoryListener getStoryListener() {
        return null;
    }


    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public JSONObject getUserPropertiesJson() {
        return userProperties;
    }

    /**
     * Copies only the list, so the JSONObjects are still shared. onInitData relies on this copy so
     * it can clear the field while it replays the events.
     */
    public List<Pair<String, JSONObject>> getRecentEvents() {
        return new ArrayList<>(this.recentEvents);
    }

    public void setExtraProperties(JSONObject extraProperties) {
        this.extraProperties = extraProperties;
    }

    public ConcurrentHashMap<String, Double> getMetrics() {
        return metrics;
    }

    public Set<String> enabledIds;

    public Set<String> getHiddenIds() {
        return hiddenIds;
    }

    public void updateSdkSource(String source) {
        this.sdkSource = source;
    }

    /**
     * Returns null when there is no tracker or the tracker holds no activity.
     */
    public Activity getCurrentActivity() {
        if (activityTracker == null || activityTracker.getActivity() == null)
            return null;
        return activityTracker.getActivity();
    }

    public Set<String> hiddenIds;

    public long getMinSessionMillis() {
        return minSessionMillis;
    }

    public void setMinSessionMillis(long minSessionMillis) {
        this.minSessionMillis = minSessionMillis;
    }

    public String trackingMode;

    /**
     * The merged result replaces the field rather than changing the old object in place.
     */
    public void mergeUserProperties(JSONObject userProperties) {
        this.userProperties = DrawableFactory.merge(this.userProperties, userProperties);
    }

    public long getSessionTimeoutMillis() {
        return sessionTimeoutMillis;
    }

    public void setSessionTimeoutMillis(long sessionTimeoutMillis) {
        this.sessionTimeoutMillis = sessionTimeoutMillis;
    }

    /**
     * Once the list holds 100 entries, index 0 is removed before the new pair is added, so the
     * size stays at 100 and the oldest event is lost. Null names and null data are stored as they
     * are.
     */
    public void addRecentEvent(String eventName, JSONObject eventData) {
        try {
            Pair<String, JSONObject> event = new Pair<>(eventName, eventData);
            if (this.recentEvents.size() >= maxRecentEvents) {
                this.recentEvents.remove(0);
            }
            this.recentEvents.add(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSessionCountTarget(int sessionCountTarget) {
        this.sessionCountTarget = sessionCountTarget;
    }


    /**
     * A new list replaces the old one, so references obtained earlier through getStories keep the
     * old contents. clearRecentEvents and clearRenderCallbacks work the same way.
     */
    public void clearStories() {
        this.stories = new ArrayList<>();
    }

    public Boolean getFlagOne() {
        return flagOne;
    }

    /**
     * Unlike the clear methods that replace their list, this one empties the existing list in
     * place, so holders of the reference see it empty.
     */
    public void clearReadyListeners() {
        try {
            this.readyListeners.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void clearUserProperties() {
        userProperties = new JSONObject();
    }

    public Boolean isSessionActive() {
        return this.sessionActive;
    }

    public void clearRecentEvents() {
        this.recentEvents = new ArrayList<>();
    }

    public Boolean flagFour = false;

    public boolean isFlagFour() {
        return flagFour;
    }

    public boolean featureToggle = false;

    public Boolean getFeatureToggle() {
        return featureToggle;
    }

    public void setFeatureToggle(Boolean featureToggle) {
        this.featureToggle = featureToggle;
    }

    public void clearRenderCallbacks() {
        this.renderCallbacks = new ArrayList<>();
    }

    public void setFlagThree(Boolean flagThree) {
        this.flagThree = flagThree;
    }

    public Boolean getFlagThree() {
        return flagThree;
    }

    public void updateFlagFour(boolean flagFour) {
        this.flagFour = flagFour;
    }

    public Set<String> ignoredEvents;

    public Set<String> getAllowedKeys() {
        return allowedKeys;
    }

    public void setFlagTwo(Boolean flagTwo) {
        this.flagTwo = flagTwo;
    }

    public Set<String> allowedKeys;
    public ActivityLifecycleTracker getActivityTracker() {
        return activityTracker;
    }

    public Set<String> getIgnoredEvents() {
        return ignoredEvents;
    }

    public String locale;

    public String getUserId() {
        return userId;
    }

    public int getSessionLimit() {
        return this.sessionLimit;
    }

    public Set<String> seenIds;

    public void setAllowedKeys(Set<String> allowedKeys) {
        if (allowedKeys != null)
            this.allowedKeys = allowedKeys;
    }

    /**
     * Either flag turns tracking on. If forceEnabled is false and sessionActive is null, for
     * example after setSessionActive(null), the unboxing throws.
     */
    public Boolean isTrackingActive() {
        return forceEnabled || sessionActive;
    }

    public void setIgnoredEvents(Set<String> ignoredEvents) {
        if (ignoredEvents != null)
            this.ignoredEvents = ignoredEvents;
    }

    public Set<String> getTags() {
        return tags;
    }

    public ScreenState getScreenState() {
        return screenState;
    }

    public void setSessionLimit(int sessionLimit) {
        this.sessionLimit = sessionLimit;
    }

    public Map<Pair<String, String>, StoryState> getStoryStates() {
        return storyStates;
    }

    public void setForceEnabled(Boolean forceEnabled) {
        this.forceEnabled = forceEnabled;
    }

    public Set<String> getSeenIds() {
        return seenIds;
    }

    public List<StoreEntry> getStoreEntries() {
        return this.storeEntries;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public HashMap<String, ArrayList<JSONObject>> getStoryMap() {
        return storyMap;
    }

    public WidgetUpdateEvent.UpdateListener getUpdateListener() {
        return updateListener;
    }

    public HashMap<String, ArrayList<JSONObject>> storyMap;

    public void setStoreEntries(List<StoreEntry> storeEntries) {
        this.storeEntries = storeEntries;
    }

    /**
     * Returns null without a current activity. Otherwise the tracker supplies the fragment list.
     */
    public List<Fragment> getFragments() {
        if (activityTracker == null || activityTracker.getActivity() == null)
            return null;
        return activityTracker.getFragments();
    }

    public List<EmbeddedWidget.RenderCallback> getRenderCallbacks() {
        return renderCallbacks;
    }

    public void setUpdateListener(WidgetUpdateEvent.UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public String getCurrentScreen() {
        return this.currentScreen;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * The locale is stored before the event is built. A JSONException from put is swallowed, so
     * the new locale still takes effect.
     */
    public void setLocaleValue(String newLocale) {
        this.locale = newLocale;
        try {
            postJsonEvent(new JSONObject().put("locale", newLocale));
        } catch (org.json.JSONException e) {
            // Ignore
        }
    }

    public UserDatabase getUserDatabase() {
        return database;
    }

    /**
     * A target of 0 means no target, so the result is false. With a target of 3, the result
     * becomes true once sessionCount reaches 3.
     */
    public boolean hasReachedSessionCount() {
        try {
            return sessionCountTarget != 0 && sessionCount >= sessionCountTarget;
        } catch (Exception e) {
            return false;
        }
    }

    public void setEnabledIds(Set<String> enabledIds) {
        if (enabledIds != null)
            this.enabledIds = enabledIds;
    }

    public void setTrackingMode(String trackingMode) {
        if (trackingMode != null)
            this.trackingMode = trackingMode;
    }

    public void setHiddenIds(Set<String> hiddenIds) {
        if (hiddenIds != null)
            this.hiddenIds = hiddenIds;
    }

    /**
     * campaignsShown goes up on every call, but sessionCount only when a target is set. For
     * example, with a target of 0 and a campaign limit of 2, two calls give campaignsShown 2, so
     * isCampaignLimitReached is true while hasReachedSessionCount stays false.
     */
    public void incrementSessionCount() {
        try {
            campaignsShown++;
            if (sessionCountTarget != 0) {
                this.sessionCount++;
                Logger.log("Incremented Session Count:" + this.sessionCount);
            }
        } catch (Exception e) {
        }
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public Boolean getFlagTwo() {
        return flagTwo;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Set<String> getSeenSet() {
        return seenSet;
    }

    /**
     * Set by initialize. A push store created before that receives a null context.
     */
    public Context appContext;
    public FlowStore flowStore = new FlowStore();
    public CampaignIndex journeyStore = new CampaignIndex();
    public JSONObject insightsData = new JSONObject();
    public PushStore pushStore;
    public boolean flowShowing = false;
    public boolean campaignActive = false;
    public boolean overlapCheckEnabled = false;
    public boolean backPressBlocked = false;
    public boolean surveyVisible = false;
    public boolean floatingDialogActive = false;
    public int sheetHeightPx = -1;
    public int videoTrackingThresholdSeconds = 0;

    /** Identifies the user: {"userId": ..., "attributes": {...}} goes to the server, whose reply
     * (the user's attributes) is stored and told to the attribute listeners. */
    public static void identifyUser(JSONObject user) {
        // userId is replaced only by a non-empty string. {"userId": ""} and a missing key both
        // keep the previous id.
        if (user == null) return;
        if (user.optString("userId", "").length() > 0) getInstance().setUserId(user.optString("userId"));
        // The whole user object goes out as the "user" field. If the post throws or the reply has
        // no attributes object, nothing is stored and no listener is called. The listeners run in
        // onPostExecute, after storing has finished.
        EventBus.post(new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    JSONObject attributes = ApiClient.post("/users/identify", new JSONObject().put("user", user)).optJSONObject("attributes");
                    if (attributes != null) getInstance().storeAttributes(attributes);
                    return attributes;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject attributes) {
                if (attributes != null) AttributeListener.dispatchToListeners(attributes);
            }
        });
    }

    /** Inserts or updates each attribute in the attributes table (call off the main thread). */
    public void storeAttributes(JSONObject attributes) {
        // Needs the database from initialize. A null database throws here, and identifyUser's
        // catch swallows it.
        AttributeDao dao = getUserDatabase().attributeDao();
        for (java.util.Iterator<String> it = attributes.keys(); it.hasNext(); ) {
            String key = it.next();
            // optString gives the string form, so numbers and nested objects are stored as text.
            String value = attributes.optString(key);
            // Each key costs one lookup, then an update or an insert. The keys are not grouped, so
            // a failure midway leaves the earlier keys written.
            if (dao.findByName(key) != null) {
                dao.updateValue(key, value);
            } else {
                Attribute attribute = new Attribute();
                attribute.attributeName = key;
                attribute.attributeValue = value;
                dao.insertAll(attribute);
            }
        }
    }

    /**
     * Applies the init data: flows, studies and stories with their trigger events, derived
     * events, widget mode and ids, limits; then syncs the controls and replays the events tracked
     * before the SDK was ready.
     */
    public void onInitData(Context context, JSONObject data) {
        // The whole init object replaces the previous one.
        insightsData = data;
        // Tag mode (the element picker) starts when the init data sets its flag.
        ViewManager.startIfFlagSet("tagMode");
        flowStore.addFlows(data.optJSONArray("flows"));
        // Studies from an earlier init are cleared first. The story store is not cleared here, so
        // stories are only added.
        journeyStore.clear();
        if (data.optJSONArray("studies") != null) journeyStore.addCampaigns(data.optJSONArray("studies"));
        if (data.optJSONArray("stories") != null) storyStore.addStories(data.optJSONArray("stories"));
        JSONObject matchers = data.optJSONObject("eventMatchers");
        // For example, {"eventMatchers": {"purchase": [{...}, {...}]}} maps "purchase" to a list
        // of two objects. Entries that are not objects become null. Without eventMatchers the map
        // is empty, and it still replaces the old story map.
        HashMap<String, ArrayList<JSONObject>> map = new HashMap<>();
        for (java.util.Iterator<String> it = matchers == null ? null : matchers.keys(); it != null && it.hasNext(); ) {
            String name = it.next();
            ArrayList<JSONObject> defs = new ArrayList<>();
            JSONArray a = matchers.optJSONArray(name);
            for (int i = 0; a != null && i < a.length(); i++) defs.add(a.optJSONObject(i));
            map.put(name, defs);
        }
        setStoryMap(map);
        // A missing widgetMode keeps the current mode.
        setTrackingMode(data.optString("widgetMode", trackingMode));
        // A missing widgetIds or selectedEvents array gives an empty set, which replaces the
        // previous one.
        setEnabledIds(new HashSet<>(DrawableFactory.toStringList(data.optJSONArray("widgetIds") == null ? new JSONArray() : data.optJSONArray("widgetIds"))));
        setAllowedKeys(new HashSet<>(DrawableFactory.toStringList(data.optJSONArray("selectedEvents") == null ? new JSONArray() : data.optJSONArray("selectedEvents"))));
        // A missing key keeps the current value for each of these three settings.
        setSessionLimit(data.optInt("campaignLimit", sessionLimit));
        setSessionCountTarget(data.optInt("sessionCampaignLimit", sessionCountTarget));
        overlapCheckEnabled = data.optBoolean("overlapCheck", overlapCheckEnabled);
        if (data.optJSONArray("controls") != null) EventBus.post(new ControlsSyncTask(context, data.optJSONArray("controls")));
        // Set before the replay below, so isReady already reports true while the buffered events
        // are tracked again.
        initialized = true;
        // The events are copied, then the field is replaced with an empty list. Events added
        // during the replay therefore land in the new list, not in the one being iterated.
        List<Pair<String, JSONObject>> buffered = getRecentEvents();
        clearRecentEvents();
        for (Pair<String, JSONObject> e : buffered) EventCampaignTrigger.trackEvent(e.first, e.second);
    }

    /** Sends the stored events to the server in batches of 50 and deletes those sent. */
    public void flushEvents() {
        // Without a database nothing is sent.
        if (database == null) return;
        EventBus.post(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    List<StoredEvent> batch;
                    // For example, 120 stored events go out as 50, 50 and 20. The fourth query
                    // returns an empty list and ends the loop. The first exception stops the loop,
                    // and the unsent events stay stored.
                    while (!(batch = database.storedEventDao().getOldest(50)).isEmpty()) {
                        JSONArray events = new JSONArray();
                        List<Integer> ids = new ArrayList<>();
                        for (StoredEvent e : batch) {
                            // Stored properties are JSON text that is parsed back into an object.
                            // Null properties are sent as an empty object.
                            events.put(new JSONObject().put("eventName", e.eventName)
                                    .put("properties", e.eventProperties == null ? new JSONObject() : new JSONObject(e.eventProperties))
                                    .put("timestamp", e.timestamp));
                            ids.add(e.eventId);
                        }
                        ApiClient.post("/events", new JSONObject().put("events", events));
                        // Rows are deleted only after the post returns. If the post throws, the
                        // batch stays stored for the next flush.
                        database.storedEventDao().deleteByIds(ids);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    public FlowStore getFlowStore() {
        return flowStore;
    }

    public CampaignIndex getJourneyStore() {
        return journeyStore;
    }

    public JSONObject getInsightsData() {
        return insightsData;
    }

    public PushStore getPushStore() {
        // Created on first use with the application context from initialize.
        if (pushStore == null) pushStore = new PushStore(appContext);
        return pushStore;
    }

    public boolean isReady() {
        // initialized becomes true in onInitData.
        return initialized;
    }

    public boolean shouldTrackEvents() {
        // Depends only on optedOut, not on optedIn. A null optedOut throws on unboxing.
        return !optedOut;
    }

    /** The campaigns shown (counted by incrementSessionCount, with or without a session target). */
    public int campaignsShown;

    /** The campaign limit (-1: none) counts the campaigns shown. */
    public boolean isCampaignLimitReached() {
        // For example, a limit of 0 is reached at once, since 0 >= 0. A limit of 3 is reached on
        // the third incrementSessionCount call.
        return sessionLimit >= 0 && campaignsShown >= sessionLimit;
    }

    public void setCampaignActive(boolean active) {
        campaignActive = active;
    }

    public boolean isFlowShowing() {
        return flowShowing;
    }

    public void setFlowShowing(boolean showing) {
        flowShowing = showing;
    }

    public boolean isOverlapCheckEnabled() {
        return overlapCheckEnabled;
    }

    /** True while the app is in the background. */
    public boolean isPaused() {
        // Without a tracker the app counts as not paused.
        return activityTracker != null && activityTracker.inBackground;
    }

    public boolean isBackPressBlocked() {
        return backPressBlocked;
    }

    /** A redirect action was taken: the shown campaign is no longer active. */
    public void onRedirect() {
        // Only campaignActive is cleared. flowShowing keeps its value.
        campaignActive = false;
    }

    public void setSurveyVisible(boolean visible) {
        surveyVisible = visible;
    }

    public int getSheetHeightPx() {
        return sheetHeightPx;
    }

    public void setFloatingDialogActive(boolean active) {
        floatingDialogActive = active;
    }

    public int getVideoTrackingThresholdSeconds() {
        return videoTrackingThresholdSeconds;
    }

    // Opens the Room database once, applying schema migrations 1 through 7.
    public synchronized void openDatabase(Context context) {
        // The method is synchronized, so concurrent callers build only one database. Later calls
        // return here.
        if (database != null) {
            return;
        }
        // Room applies these migrations in order, from the file's stored version up to the version
        // UserDatabase declares. If that version is 8, a file at version 3 runs 3_4, 4_5, 5_6, 6_7
        // and 7_8.
        Migration MIGRATION_1_2 = new Migration(1, 2) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                // SQLite's ADD COLUMN has no IF NOT EXISTS guard, so this step fails if the column
                // already exists. The CREATE TABLE statements do tolerate existing tables.
                database.execSQL("ALTER TABLE events ADD COLUMN timestamps TEXT");
                database.execSQL("CREATE TABLE IF NOT EXISTS `widget_data` (`clientElementId` TEXT NOT NULL, `widgetData` TEXT, `lastUpdated` INTEGER, PRIMARY KEY(`clientElementId`))");
            }
        };
        Migration MIGRATION_2_3 = new Migration(2, 3) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `init_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `initData` TEXT)");
            }
        };
        Migration MIGRATION_3_4 = new Migration(3, 4) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `storyview` (`storyId` TEXT NOT NULL PRIMARY KEY, `last_viewed_slide_index` INTEGER, `lastUpdated` INTEGER)");
                database.execSQL("ALTER TABLE events ADD COLUMN properties TEXT");
            }
        };
        Migration MIGRATION_4_5 = new Migration(4, 5) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                database.execSQL("ALTER TABLE `init_data` ADD COLUMN `ttl` INTEGER");
                database.execSQL("ALTER TABLE `init_data` ADD COLUMN `lastInitTime` INTEGER");
            }
        };
        Migration MIGRATION_5_6 = new Migration(5, 6) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `stored_events` (`eventId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventName` TEXT, `eventProperties` TEXT, `timestamp` INTEGER)");
            }
        };
        Migration MIGRATION_6_7 = new Migration(6, 7) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `feature_flags` (`featureFlagId` TEXT PRIMARY KEY NOT NULL, `key` TEXT, `inTargetGroup` INTEGER, `experimentType` TEXT, `variantId` TEXT, `payload` TEXT)");
            }
        };
        // The attributes and controls tables the DAOs use came after version 7.
        Migration MIGRATION_7_8 = new Migration(7, 8) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `attributes` (`attributeName` TEXT NOT NULL PRIMARY KEY, `attribute_value` TEXT)");
                database.execSQL("CREATE TABLE IF NOT EXISTS `controls` (`name` TEXT NOT NULL PRIMARY KEY, `isFlag` INTEGER, `flagKey` TEXT, `flagValue` TEXT, `flagVariant` TEXT, `flagPayload` TEXT)");
            }
        };
        // Built from the application context, so the database does not keep an activity alive. No
        // allowMainThreadQueries is set, so Room rejects DAO calls on the main thread. The DAO
        // calls shown in this class run inside AsyncTask doInBackground methods.
        database = androidx.room.Room.databaseBuilder(context.getApplicationContext(), UserDatabase.class, "event-db-4")
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8).build();
    }

}
