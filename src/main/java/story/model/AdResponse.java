/*
 * Each field starts at a default, and the JSON constructor overwrites only the keys it finds,
 * passing the current value as the optX fallback. Nested objects are parsed by AdData,
 * CampaignRules and HapticAction. The no-argument constructor leaves every default in place.
 */
package story.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.story.DrawableFactory;

/**
 * One flow step as the server sends it: its layout tree (root), where and how it shows, and what
 * happens on timeout. Built from a flow step's JSON; absent keys keep the defaults below.
 */
public class AdResponse {
    /** Types that are shown attached to an element of the host screen. */
    public static final List<String> ANCHORED_TYPES = Arrays.asList("SPOTLIGHT", "TOOLTIP", "BANNER", "COACHMARK", "BADGE");

    /**
     * Shift applied to the placement. If an offset object is given but lacks x or y, that axis is
     * set to 0.
     */
    public static class Offset {
        public float x = 0;
        public float y = 0;
    }

    /**
     * What to do when the timeout elapses. Every field is empty unless a timeoutAction object is
     * given, and any key missing from that object also becomes empty.
     */
    public static class TimeoutAction {
        public String elementName = "";
        public String action = "";
        public String data = "";
        public String platform = "";
    }

    public String id = "";
    public String type = "";
    public AdData root = new AdData();
    public String variantId = "";
    public String elementId = "";
    public String fragmentId = "";
    public CampaignRules rules = new CampaignRules();
    public JSONArray positionRules = new JSONArray();
    public Offset offset = new Offset();
    public boolean attachToTarget = false;
    public boolean detached = false;
    public boolean persistent = false;
    public boolean enabled = true;
    public List<String> screens = new ArrayList<>();
    public boolean showClose = false;
    public String closeColor = "";
    public float closeSize = 24;
    public float closePadding = 8;
    public List<String> attributeKeys = new ArrayList<>();
    public List<String> textKeys = new ArrayList<>();
    public Map<String, String> attributes = new HashMap<>();
    public Map<String, String> variables = new HashMap<>();
    /**
     * Null unless the step has a haptic object, so readers must check before use.
     */
    public HapticAction haptic = null;
    public String soundUrl = "";
    public boolean muted = false;
    public boolean loopSound = false;
    public boolean downloading = false;
    public int timeout = 0;
    public TimeoutAction timeoutAction = new TimeoutAction();
    public String rewardId = "";
    public int delay = 0;

    public AdResponse() {}

    /**
     * Expects a non-null step. A missing layout keeps the empty AdData root rather than null, so
     * root is non-null after construction.
     */
    public AdResponse(JSONObject step) {
        id = step.optString("id", id);
        type = step.optString("type", type);
        JSONObject layout = step.optJSONObject("layout");
        if (layout != null) root = new AdData(layout);
        variantId = step.optString("variantId", variantId);
        elementId = step.optString("elementId", elementId);
        fragmentId = step.optString("fragmentId", fragmentId);
        // rules is replaced only when the key holds an object. Otherwise the empty CampaignRules
        // stays, and isSet is false for it.
        if (step.optJSONObject("rules") != null) rules = new CampaignRules(step.optJSONObject("rules"));
        if (step.optJSONArray("positionRules") != null) positionRules = step.optJSONArray("positionRules");
        JSONObject off = step.optJSONObject("offset");
        if (off != null) {
            offset.x = (float) off.optDouble("x", 0);
            offset.y = (float) off.optDouble("y", 0);
        }
        // optBoolean also accepts the strings "true" and "false". Of these flags, only enabled
        // defaults to true.
        attachToTarget = step.optBoolean("attachToTarget", attachToTarget);
        detached = step.optBoolean("detached", detached);
        persistent = step.optBoolean("persistent", persistent);
        enabled = step.optBoolean("enabled", enabled);
        // Only a screens array replaces the default list. Any other value, such as a string,
        // leaves the list empty.
        if (step.optJSONArray("screens") != null) screens = DrawableFactory.toStringList(step.optJSONArray("screens"));
        showClose = step.optBoolean("showClose", showClose);
        closeColor = step.optString("closeColor", closeColor);
        // Read as double and narrowed to float; absent keys keep 24 and 8.
        closeSize = (float) step.optDouble("closeSize", closeSize);
        closePadding = (float) step.optDouble("closePadding", closePadding);
        if (step.optJSONArray("attributeKeys") != null) attributeKeys = DrawableFactory.toStringList(step.optJSONArray("attributeKeys"));
        JSONObject vars = step.optJSONObject("variables");
        if (vars != null) {
            // Each value is stored as text: {"a":"x","n":3} gives a→"x" and n→"3", and a nested
            // object keeps its JSON text.
            for (java.util.Iterator<String> it = vars.keys(); it.hasNext(); ) {
                String k = it.next();
                variables.put(k, vars.optString(k));
            }
        }
        if (step.optJSONObject("haptic") != null) haptic = new HapticAction(step.optJSONObject("haptic"));
        soundUrl = step.optString("soundUrl", soundUrl);
        muted = step.optBoolean("muted", muted);
        loopSound = step.optBoolean("loopSound", loopSound);
        // optInt coerces numbers and numeric strings, so 2.9 or "2" both read as 2. A value that
        // cannot be parsed keeps 0.
        timeout = step.optInt("timeout", timeout);
        JSONObject ta = step.optJSONObject("timeoutAction");
        if (ta != null) {
            timeoutAction.elementName = ta.optString("elementName", "");
            timeoutAction.action = ta.optString("action", "");
            timeoutAction.data = ta.optString("data", "");
            timeoutAction.platform = ta.optString("platform", "");
        }
        rewardId = step.optString("rewardId", rewardId);
        delay = step.optInt("delay", delay);
    }
}
