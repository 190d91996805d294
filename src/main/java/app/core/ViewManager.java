/*
 * Coordinates one campaign flow at a time through a lazily created singleton. launchFlow guards
 * with the flow showing flag, waits the campaign delay, preloads the story and calls presentFlow.
 * presentFlow builds the flow's action listener and either measures the target element or goes
 * straight to presentByType; the resulting view reaches the PresentCallback. The shared fields
 * currentCampaign, currentView, timeoutTask and elementBounds let the listener drop stale actions,
 * cancel the timeout and dismiss the view. The class also runs a draggable tracking dialog that
 * captures a screenshot and the visible elements on tap.
 */
package app.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.navigation.fragment.NavHostFragment;

import app.story.DebugLog;
import app.story.DrawableFactory;
import app.story.ListenerRegistry;
import app.story.RewardCallbacks;
import app.story.StoryPreloader;
import app.player.BoundsCallback;
import app.player.ElementInspector;
import app.player.ExpandableDialog;
import app.player.JsonArrayCallback;
import app.player.PeekDialog;
import app.player.SoundEffectPlayer;
import app.player.StoryUtils;
import app.player.VibrationHelper;
import app.survey.DraggableDialog;
import app.survey.TimedImagePopup;
import app.dialog.InterstitialDialog;

import story.model.AdResponse;
import story.model.CampaignConfig;
import story.model.CampaignRules;
import story.model.ControlState;
import story.model.FlowCampaign;
import story.model.HapticAction;
import story.model.ScreenBounds;

import app.task.DelayedAction;
import app.task.ElementRestoreTask;
import app.task.TaskScheduler;

import app.analytics.EventTracker;

import app.sheet.SheetDialog;
import app.modal.ModalDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import so.plotline.insights.FlowViews.FullPageDialog.FlowActivity;

public class ViewManager {
    /**
     * Created on the first getInstance call. The static methods reach all shared state through it.
     */
    public static ViewManager instance;

    /**
     * adId names the campaign and action picks the step, with actionData as its input.
     * isInternalIntervention asks for the current view to be dismissed. fromTimer stops sound and
     * vibration, and when action is null it selects the campaign's timeout action.
     */
    public interface ActionListener extends FlowManager.ActionListener {
        void handleAction(String adId, String elementName,
                          String action, String actionData, String actionPlatform, boolean isInternalIntervention, boolean fromTimer);
    }


    public static ViewManager getInstance(){
        if(instance==null){
            instance = new ViewManager();

        }
        return  instance;
    }

    /**
     * A shown campaign as the manager sees it. Each wrapper below forwards handleAction to the
     * flow's ActionListener, and ShowRunnable calls show on the main thread.
     */
    public interface PresentableView {
        void handleAction(String adId, String elementName,
                          String action, String actionData, String actionPlatform, boolean isInternalIntervention, boolean fromTimer);

        boolean isShowing();
        void show();

        void dismiss();

    }

    public interface ScreenNameListener {
        void onChanged(String name);
    }

    /** Receives the current screen name each time it is set. */
    public interface StringCallback {
        void onResult(String value);
    }

    /** The element ids the shown flow covers and the screens it belongs to. */
    public ControlState currentState = null;

    /**
     * FlowShowCallback sets this before posting the show, and ShowRunnable clears it if showing
     * fails. The timeout task and the action listener act on whatever view it holds when they run.
     */
    public PresentableView currentView = null;

    /**
     * Armed by FlowShowCallback only for campaigns with a positive timeout. Any action that passes
     * the campaign id check cancels it.
     */
    public DelayedAction timeoutTask = null;

    /**
     * FlowShowCallback closes this dialog through dismissProgressDialog at the start of each
     * present.
     */
    public void setProgressDialog(TimedImagePopup progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * The field is cleared even after a failed dismiss, so a second call does nothing. Exceptions
     * from dismiss are logged, not rethrown.
     */
    public void dismissProgressDialog() {
        try {
            if(progressDialog !=null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface PresentCallback {
        void present(PresentableView view, SoundEffectPlayer sound, VibrationHelper vibration);
    }

    /**
     * Set by presentFlow for each flow. The action listener compares incoming ids against it to
     * drop actions from an earlier campaign.
     */
    public AdResponse currentCampaign = null;

    /**
     * Returns null for a null activity. The named fragment is searched only when a fragment id is
     * given and the source is native. Otherwise the activity's content view is searched.
     */
    public static View findElement(Activity activity, String fragmentId, String elementId,CampaignRules rules) {
        DebugLog.log("Finding Element Id: "+ elementId+ "with FragmentId: "+ fragmentId + "in function getElementInActivity");
        if (activity == null) return null;
        View view = null;
         boolean fragmentVisible =false;
        if (!fragmentId.equals("") && InsightsManager.getInstance().getSdkSource().equals("NATIVE")) {
            try {
                List<Fragment> fragments = DrawableFactory.getFragments();
                for (Fragment fragment : fragments) {
                    // A NavHostFragment is replaced by its primary navigation fragment, unless the
                    // id asks for the host itself. That fragment may be null, and the loop then
                    // skips it.
                    if (fragment instanceof NavHostFragment && !fragmentId.equals("NavHostFragment")) {
                        fragment = fragment.getChildFragmentManager().getPrimaryNavigationFragment();
                    }
                    if (fragment == null) continue;
                    else if (fragment.getClass().getSimpleName().equals(fragmentId)) {
                        if (fragment.isVisible()) {
                            if (fragment.getView() != null) {
                                view = DrawableFactory.findView(activity,fragment.getView(), elementId, rules);
                                if (view != null) {
                                    DebugLog.log("Found element in fragment: "+ fragmentId);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Falls back to the inspector's native fragment when the id matches it.
                // fragmentVisible then marks the result so the overlap check below is skipped.
                if(view == null){
                    Fragment baseFragment = ElementInspector.getNativeFragment();
                    if (baseFragment != null && baseFragment.getClass().getSimpleName().equals(fragmentId)){
                        view = DrawableFactory.findView(activity,baseFragment.getView(), elementId, rules);
                        fragmentVisible = true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            view = DrawableFactory.findView(activity,activity.findViewById(android.R.id.content), elementId, rules);
        }

        // With the overlap check enabled, an element covered by one of the known overlays counts
        // as not found.
        if(view!=null && !fragmentVisible && InsightsManager.getInstance().isOverlapCheckEnabled() && DrawableFactory.isOverlapped(view,fragmentId,DrawableFactory.getOverlays())){
            view = null;
        }

        return view;
    }

    public static String getCampaignId() {
        // Returns an empty string when there is no current campaign or it has no id, so callers
        // can compare without a null check.
        return getInstance().currentCampaign != null && getInstance().currentCampaign.id != null ? getInstance().currentCampaign.id : "";
    }

    /**
     * For example, "a:Home" gives "Home", "Home" stays "Home", and null gives an empty string.
     */
    public static String stripPrefix(String screenName) {
        if (screenName == null) {
            return "";
        }
        if (screenName.startsWith("a:")) {
            return screenName.substring(2);
        }
        return screenName;
    }


    /**
     * A new sound player and vibrator are made for each flow. The listener below captures them, so
     * the timer and actions of this flow stop only their own pair.
     */
    public static void presentFlow(Activity activity, AdResponse adResponse, FlowEventListener eventListener, PresentCallback presentCallback) {
        SoundEffectPlayer soundEffectPlayer = new SoundEffectPlayer(activity, adResponse);
        VibrationHelper vibrationHelper = new VibrationHelper(activity, adResponse);

        ActionListener actionListener = new ActionListener() {
            @Override
            public void handleAction(String adId, String elementName, String action, String actionData, String actionPlatform, boolean isInternalIntervention, boolean fromTimer) {
                // Actions for an id other than the current campaign are ignored, unless this flow
                // is persistent. A persistent flow keeps handling its actions after another
                // campaign became current.
                if (!adId.equals(getCampaignId()) && !adResponse.persistent) {
                    return;
                }

                // Cancelling here means a tap handled before the timeout fires also stops the
                // pending timer action.
                if(getInstance().timeoutTask != null){
                    getInstance().timeoutTask.cancel(true);
                }

                // Only internal interventions dismiss the current view. If dismiss throws, the
                // error is logged and the action is still processed.
                if (getInstance().currentView != null && isInternalIntervention) {
                    try {
                        getInstance().currentView.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Sound and vibration stop only for timer and internal actions, which end the
                // flow, so its player is freed.
                if(fromTimer || isInternalIntervention) {
                    // stop runs only on a prepared player, but release runs in every timer or
                    // internal call.
                    if (soundEffectPlayer.prepared) {
                        soundEffectPlayer.stop();
                    }
                    soundEffectPlayer.release();
                }

                if(fromTimer || isInternalIntervention) {
                    vibrationHelper.cancelVibration();
                }

                // Screen and flow type are read before the action runs, so tracking records them
                // as they were when the action arrived.
                String currentScreen = InsightsManager.getInstance().getScreenState().currentScreen;
                String flowId = adResponse.id;
                String flowType = InsightsManager.getInstance().getScreenState().flowType;

                // A timeout without an action of its own runs the campaign's timeout action; it is not tracked
                String actionType = action;
                if (action == null && fromTimer) {
                    elementName = adResponse.timeoutAction.elementName;
                    actionType = adResponse.timeoutAction.action;
                    actionData = adResponse.timeoutAction.data;
                    actionPlatform = adResponse.timeoutAction.platform;
                }

                // rewardId is set only for an Android REWARD with data, and it is reported to
                // tracking. The reward actually fired uses the campaign's own rewardId, not
                // actionData.
                String rewardId = null;
                if (actionType != null) {
                    switch (actionType) {
                        case "REWARD":
                            if (actionData != null && actionPlatform.equals("ANDROID")) {
                                RewardCallbacks.getInstance().fireReward(adResponse.rewardId);
                                rewardId = actionData;
                            }
                            break;
                        // CALLBACKANDEND reports the end and then falls through into CALLBACK,
                        // which delivers its data.
                        case "CALLBACKANDEND":
                            if (eventListener != null) {
                                eventListener.onEnd(adResponse.id);
                            }
                        case "CALLBACK":
                            if (actionData != null && actionPlatform.equals("ANDROID")) {
                                try {
                                    // Each key of the data object becomes a string entry for the
                                    // widget listener; org.json getString turns numbers into text,
                                    // so {"count":1} gives "count" mapped to "1". Without a widget
                                    // listener the data is parsed but not delivered.
                                    JSONObject callbackDataJson = new JSONObject(actionData);

                                    if (InsightsManager.getInstance().getWidgetListener() != null) {
                                        HashMap<String, String> callbackHashMap = new HashMap<>();
                                        Iterator<String> keys = callbackDataJson.keys();
                                        while (keys.hasNext()) {
                                            String key = keys.next();
                                            String value = callbackDataJson.getString(key);
                                            callbackHashMap.put(key, value);
                                        }
                                        InsightsManager.getInstance().getWidgetListener().onCallback(callbackHashMap);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        // REDIRECTANDEND reports the end and then falls through into REDIRECT,
                        // which opens the link.
                        case "REDIRECTANDEND":
                            if (eventListener != null) {
                            eventListener.onEnd(adResponse.id);
                        }
                        case "REDIRECT":
                            if (actionData != null && actionPlatform.equals("ANDROID")) {
                                try {
                                    // The manager is told about the redirect before the intent
                                    // starts. actionData is parsed as a URI and opened with
                                    // ACTION_VIEW, and failures such as no matching app are
                                    // logged.
                                    InsightsManager.getInstance().onRedirect();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(actionData));

                                    activity.startActivity(intent);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;

                        // Expects a JSON object with eventName and an optional properties object.
                        // When properties is absent, an empty object is sent.
                        case "TRACK_EVENT":
                            if (actionData != null) {
                                try {
                                    JSONObject data = new JSONObject(actionData);
                                    String eventName = data.getString("eventName");
                                    JSONObject properties = new JSONObject();
                                    if (data.has("properties")) {
                                        properties = data.getJSONObject("properties");
                                    }
                                    InsightsManager.trackEventWithData(eventName, properties);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        // Looks the flow up by id in the current screen state and triggers it on
                        // the current activity. A given userRewardId travels in the extra object.
                        // An empty id or an unknown flow does nothing.
                        case "LAUNCH_CAMPAIGN":
                            if (actionData != null) {
                                try {
                                    JSONObject data = new JSONObject(actionData);
                                    String launchFlowId = data.getString("flowId");
                                    String userRewardId = null;
                                    if(data.has("userRewardId")){
                                        userRewardId = data.getString("userRewardId");
                                    }
                                    if (!launchFlowId.isEmpty()) {
                                        FlowCampaign campaign = InsightsManager.getInstance().getScreenState().findCampaign(launchFlowId);
                                        JSONObject other = new JSONObject();
                                        if(userRewardId!=null){
                                            other.put("userRewardId",userRewardId);
                                        }
                                        if(campaign!=null){
                                            EventCampaignTrigger.triggerCampaigns(Arrays.asList(new CampaignConfig[]{campaign}), null, null,other, InsightsManager.getInstance().getCurrentActivity(), true);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        // Needs non-null actionData, although its content is not read here.
                        case "REQUEST_PUSH_PERMISSION":
                            if (actionData != null) {
                                try {
                                    PushNotificationHelper.requestPermission(activity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        // actionData must parse as a JSON object; it is handed whole to
                        // identifyUser.
                        case "IDENTIFY_USER":
                            if (actionData != null) {
                                try {
                                    JSONObject object = new JSONObject(actionData);
                                    InsightsManager.identifyUser(object);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        // Like the permission request, this only checks that actionData is present
                        // before opening the notification settings.
                        case "REDIRECT_TO_SETTINGS":
                            if (actionData != null) {
                                try {
                                    PushNotificationHelper.openNotificationSettings(activity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        // Copies the copyText value to the clipboard and then shows copyToast for
                        // a long duration. If copyToast is missing, getString throws after the
                        // copy, so no toast appears and the error is logged.
                        case "COPY_TEXT":
                            if (actionData != null) {
                                try {
                                    JSONObject copyAction = new JSONObject(actionData);
                                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("Flowkit", copyAction.getString("copyText"));
                                    clipboard.setPrimaryClip(clip);

                                    Toast.makeText(activity, copyAction.getString("copyToast"), Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        // An empty or null target is ignored. Otherwise it is passed to onSkip as
                        // the skip action.
                        case "SKIP":
                            if (actionData != null && !actionData.equals("")) {
                                if (eventListener != null) {
                                    eventListener.onSkip(adResponse.id, actionData);
                                }
                            }
                            break;
                        // Plays a one-off vibration built from the action's data with a new local
                        // helper, separate from the flow's. The return then skips both the showing
                        // flag reset and tracking.
                        case "HAPTIC":
                            try {
                                JSONObject hapticData = new JSONObject(actionData);
                                HapticAction hapticAction = new HapticAction(hapticData);
                                VibrationHelper vibrationHelper = new VibrationHelper(activity, hapticAction);
                                vibrationHelper.playVibration();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        // Like HAPTIC, this returns before the showing flag reset and tracking.
                        case "DISMISS_REWARDS_PAGE_POP":
                            FlowActivity.dismiss();
                            return;
                        case "END":
                            if (eventListener != null) {
                                eventListener.onEnd(adResponse.id);
                            }
                            break;

                    }
                }
                // A timer or internal action ends a non-persistent flow by clearing the flag,
                // which lets launchFlow accept the next one. Persistent flows keep the flag set.
                if ((isInternalIntervention || fromTimer) && !adResponse.persistent) {
                    InsightsManager.getInstance().setFlowShowing(false);
                }

                // Tracking uses the action as received, not the substituted timeout action. END,
                // REDIRECTANDEND and CALLBACKANDEND mark the click as closing the pop-over, so a
                // REDIRECT click is tracked with isPopOver false.
                if (action != null) {
                    boolean isPopOver = (action.equals("END") || action.equals("REDIRECTANDEND") || action.equals("CALLBACKANDEND"));
                    EventTracker.trackInteraction(currentScreen, flowId, flowType, "click", elementName, isPopOver, rewardId, adResponse.rewardId, action, actionData,null);
                }
            }
        };
        // Set before any measuring or building, so this campaign's own actions pass the id check
        // from the first one.
        getInstance().currentCampaign = adResponse;

        // Anchored campaigns on one of their screens are laid out against the element they point at
        if(AdResponse.ANCHORED_TYPES.contains(adResponse.type) && adResponse.screens!= null && adResponse.screens.contains(InsightsManager.getInstance().getCurrentScreen())){
            // ElementCallback measures the element, builds the anchored view itself and hands it
            // to the present callback.
            ElementInspector.getInstance().getElementFinder().findElementBounds(activity, adResponse.fragmentId, adResponse.elementId, adResponse.rules, new ElementCallback(presentCallback, soundEffectPlayer, vibrationHelper, adResponse, activity, eventListener, actionListener));
            return;
        }

        // With no element id and no rules there is nothing to measure, so the campaign is shown by
        // type at once.
        if (adResponse.elementId.isEmpty() && !CampaignRules.isSet(adResponse.rules)) {
            presentByType(adResponse,activity,actionListener,presentCallback,soundEffectPlayer,vibrationHelper);
        } else {
            // Here the bounds only act as a gate: if the offset bounds fit the position rules, the
            // campaign is shown by type without using them.
            ElementInspector.getInstance().getElementFinder().findElementBounds(activity, adResponse.fragmentId, adResponse.elementId,adResponse.rules, new BoundsCallback() {
                @Override
                public void onBounds(ScreenBounds bounds) {
                    if (bounds == null){
                        presentCallback.present(null, soundEffectPlayer, vibrationHelper);
                        return;
                    }
                    RectF clickElementBounds = bounds.getRect(adResponse.offset.x, adResponse.offset.y);

                    RectF screenElementBounds = bounds.getRect(adResponse.offset.x, adResponse.offset.y);

                    // An element outside the position rules ends the flow through onEnd, then
                    // presents null to clear the showing flag.
                    if (!StoryUtils.isPointInsideBounds(activity, clickElementBounds, adResponse.positionRules) ) {
                        if(eventListener!=null){
                            eventListener.onEnd(adResponse.id);
                        }
                        presentCallback.present(null, soundEffectPlayer, vibrationHelper);
                        return;
                    }



                    if ((screenElementBounds == null) || (clickElementBounds == null)) {
                        presentCallback.present(null, soundEffectPlayer, vibrationHelper);
                    } else {
                        presentByType(adResponse,activity,actionListener,presentCallback,soundEffectPlayer,vibrationHelper);
                    }
                }
            });
        }
    }

    /**
     * Builds the dialog for the campaign type and wraps it as a PresentableView whose handleAction
     * forwards to the flow listener. When a factory returns null, present gets null sound and
     * vibration, so FlowShowCallback clears the flag with no player to release.
     */
    public static void presentByType(AdResponse adResponse, Activity activity, ActionListener actionListener, PresentCallback presentCallback, SoundEffectPlayer soundEffectPlayer, VibrationHelper vibrationHelper) {


        switch (adResponse.type) {
            case "MODAL":
                    ModalDialog modalDialog = ModalDialog.create(activity, adResponse, actionListener);
                    if(modalDialog == null){
                        presentCallback.present(null,null,null);
                        return;
                    }
                presentCallback.present(new PresentableView() {
                    @Override
                    public boolean isShowing() {
                        return modalDialog != null && modalDialog.isShowing();
                    }
                    @Override
                    public void show() {
                        // A failed modal show is only logged. ShowRunnable still reports the flow
                        // as shown afterwards.
                        try {
                            modalDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void dismiss() {
                        try {
                            modalDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void handleAction(String adId, String elementName, String action, String actionData, String actionPlatform, boolean isInternalIntervention, boolean fromTimer) {
                        if (actionListener != null) {
                            actionListener.handleAction(adId, elementName, action, actionData, actionPlatform, isInternalIntervention, fromTimer);
                        }
                    }
                },soundEffectPlayer, vibrationHelper);
                break;
            // The picture-in-picture dialog's show is not wrapped in a try, so its failures reach
            // ShowRunnable, which clears the flag and the current view.
            case "PIPVIDEO":
                    ExpandableDialog expandableDialog = ExpandableDialog.create(activity, actionListener, adResponse);
                    if(expandableDialog == null){
                        presentCallback.present(null,null,null);
                        return;
                    }
                presentCallback.present(new PresentableView() {
                    @Override
                    public boolean isShowing() {
                        return expandableDialog != null && expandableDialog.isShowing();
                    }
                    @Override
                    public void show() {
                        expandableDialog.show();
                    }

                    @Override
                    public void dismiss() {
                        try {
                            expandableDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void handleAction(String adId, String elementName, String action, String actionData, String actionPlatform, boolean isInternalIntervention, boolean fromTimer) {
                        if (actionListener != null) {
                            actionListener.handleAction(adId, elementName, action, actionData, actionPlatform, isInternalIntervention, fromTimer);
                        }
                    }
                },soundEffectPlayer, vibrationHelper);
                break;
            // Both full-page types use the same interstitial dialog, and the dialog reads the type
            // from the campaign.
            case "FULLPAGEMODAL":
            case "FULLPAGECONTENT":
                    InterstitialDialog dialog = InterstitialDialog.create(activity, adResponse, actionListener);
                    if(dialog == null){
                        presentCallback.present(null,null,null);
                        return;
                    }
                presentCallback.present(new PresentableView() {
                    @Override
                    public boolean isShowing() {
                        return dialog != null && dialog.isShowing();
                    }
                    @Override
                    public void show() {
                        dialog.show();
                    }

                    @Override
                    public void dismiss() {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void handleAction(String adId, String elementName, String action, String actionData, String actionPlatform, boolean isInternalIntervention, boolean fromTimer) {
                        if (actionListener != null) {
                            actionListener.handleAction(adId, elementName, action, actionData, actionPlatform, isInternalIntervention, fromTimer);
                        }
                    }
                },soundEffectPlayer, vibrationHelper);
                break;
            // FlowActivity receives the flow and its listener through static setters before the
            // intent runs. Its isShowing and dismiss also go through FlowActivity's static
            // methods.
            case "ACTIVITY":
                    Intent intent = new Intent(activity, FlowActivity.class);
                    FlowActivity.setFlow(adResponse, actionListener);
                presentCallback.present(new PresentableView() {
                    @Override
                    public boolean isShowing() {
                        return FlowActivity.isShowing();
                    }
                    @Override
                    public void show() {
                        // The showing flag is cleared right after the start, so launchFlow no
                        // longer blocks while the activity is open.
                        activity.startActivity(intent);
                        InsightsManager.getInstance().setFlowShowing(false);
                    }

                    @Override
                    public void dismiss() {
                        FlowActivity.dismiss();
                    }

                    @Override
                    public void handleAction(String adId, String elementName, String action, String actionData, String actionPlatform, boolean isInternalIntervention, boolean fromTimer) {
                        if (actionListener != null) {
                            actionListener.handleAction(adId, elementName, action, actionData, actionPlatform, isInternalIntervention, fromTimer);
                        }
                    }
                },soundEffectPlayer, vibrationHelper);
                break;
            // PeekDialog backs the FLOATER type. A null from create presents nothing, the same as
            // the other types.
            case "FLOATER":
                PeekDialog peekDialog = PeekDialog.create(activity, adResponse, actionListener);
                if(peekDialog == null){
                    presentCallback.present(null,null,null);
                    return;
                }
                presentCallback.present(new PresentableView() {
                    @Override
                    public boolean isShowing() {
                        return peekDialog.isShowing();
                    }
                    @Override
                    public void show() {
                        peekDialog.show();
                    }

                    @Override
                    public void dismiss() {
                        try {
                            peekDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void handleAction(String adId, String elementName, String action, String actionData, String actionPlatform, boolean isInternalIntervention, boolean fromTimer) {
                        if (actionListener != null) {
                            actionListener.handleAction(adId, elementName, action, actionData, actionPlatform, isInternalIntervention, fromTimer);
                        }
                    }
                },soundEffectPlayer, vibrationHelper);
                break;
            // The bottom sheet follows the same wrapper pattern: show directly, dismiss with
            // errors logged.
            case "BOTTOMSHEET":
                    SheetDialog sheetDialog = SheetDialog.create(activity,adResponse, actionListener);
                    if(sheetDialog == null){
                        presentCallback.present(null,null,null);
                        return;
                    }
                presentCallback.present(new PresentableView() {
                    @Override
                    public boolean isShowing() {
                        return sheetDialog != null && sheetDialog.isShowing();
                    }
                    @Override
                    public void show() {
                        sheetDialog.show();
                    }

                    @Override
                    public void dismiss() {
                        try {
                            sheetDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void handleAction(String adId, String elementName, String action, String actionData, String actionPlatform, boolean isInternalIntervention, boolean fromTimer) {
                        if (actionListener != null) {
                            actionListener.handleAction(adId, elementName, action, actionData, actionPlatform, isInternalIntervention, fromTimer);
                        }
                    }
                },soundEffectPlayer, vibrationHelper);
                break;
            default:
                // An unknown type shows nothing, which clears the showing flag.
                presentCallback.present(null, null, null);
                break;
        }
    }


    /**
     * Does nothing unless tracking is enabled. Registry listeners are notified on each call. The
     * dialog is shown here only on the first call, while no focus listener exists yet.
     */
    public static void addFocusListener(Activity activity) {
        if (InsightsManager.getInstance().getIsTrackingEnabled()) {
            ListenerRegistry.getInstance().notifyListeners();
            if (focusListener == null) {
                showLoadingDialog(activity);
            }

            // The earlier listener goes, so listeners do not stack on this screen.
            if (focusListener != null) activity.findViewById(android.R.id.content).getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
            // On later calls the dialog is shown by this listener on every window focus change,
            // gain or loss, while tracking stays on.
            focusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    if (InsightsManager.getInstance().getIsTrackingEnabled()) {
                        showLoading(activity);
                    }
                }
            };
            activity.findViewById(android.R.id.content).getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
        }
    }

    /**
     * The flag must hold a JSON boolean true. A value of another type throws on the cast and is
     * logged, leaving tracking as it was.
     */
    public static void startIfFlagSet(String flagKey) {
        try {

            JSONObject currentInsightsData = InsightsManager.getInstance().getInsightsData();
            if (currentInsightsData != null && currentInsightsData.has(flagKey) && (boolean) currentInsightsData.get(flagKey)) {
                // Tracking is switched on before the listener is added, because addFocusListener
                // does nothing while tracking is off.
                InsightsManager.getInstance().setTrackingEnabled(true);
                ViewManager.addFocusListener(InsightsManager.getInstance().getCurrentActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLoading(Activity activity) {
        showLoadingDialog(activity);
    }

    /**
     * Returns at once while another flow is showing. Otherwise it shows this one after its delay
     * and preload.
     */
    public static void launchFlow(Activity activity, AdResponse adResponse, FlowEventListener eventListener
    ) {
        if (InsightsManager.getInstance().isFlowShowing()) {
            return;
        }
        // The flag is set before the delayed work is posted, so a second launch during the delay
        // or preload returns early. It is cleared by present(null), a failed show, an ending
        // action or an ACTIVITY show.
        InsightsManager.getInstance().setFlowShowing(true);
        getInstance().elementBounds = null;
        // The campaign's delay is handed to the task, and presentation starts only after the story
        // preload finishes.
        TaskScheduler.post(new DelayedAction(() -> {
            StoryPreloader.preloadStory(activity, adResponse, () -> {
                // A fragment activity that is no longer resumed hands over to the current native activity
                Activity targetActivity = activity instanceof FragmentActivity && ((FragmentActivity) activity).getLifecycle().getCurrentState() != Lifecycle.State.RESUMED && InsightsManager.getInstance().getSdkSource().equals("NATIVE") && InsightsManager.getInstance().getCurrentActivity() != null ? InsightsManager.getInstance().getCurrentActivity() : activity;
                // Each flow gets a new FlowShowCallback tied to its own event listener and
                // campaign.
                presentFlow(targetActivity, adResponse, eventListener, new FlowShowCallback(eventListener, adResponse));
            });
        }, adResponse.delay));
    }

    /**
     * onEnd and onSkip receive the campaign id from the action listener; onShown comes from
     * ShowRunnable once the view is shown.
     */
    public interface FlowEventListener {
        void onEnd(String adId);

        void onShown(String adId);

        void onSkip(String adId, String action);
    }

    /**
     * Static, so one listener is shared across activities. addFocusListener removes it from the
     * activity passed in before adding the new one.
     */
    public static ViewTreeObserver.OnWindowFocusChangeListener focusListener;
    public float offsetX = 0f, offsetY = 0f;
    /**
     * Last accepted anchor bounds. ElementCallback sets them and launchFlow clears them for each
     * new flow.
     */
    public RectF elementBounds = null;

    public TimedImagePopup progressDialog =null;
    /**
     * hasInstance is read before show creates or fetches the dialog. A dialog that already existed
     * gets its last position restored, while a new one starts from the reset position.
     */
    public static void showLoadingDialog(Activity activity) {
        try {
            boolean hasInstance = DraggableDialog.hasInstance();
            DraggableDialog dialog = DraggableDialog.show(activity);
            if (!dialog.isShowing()) {
                dialog.show();
            }

            if(hasInstance){
                dialog.restorePosition();
            }else{
                dialog.resetPosition();
            }

            // Tapping the content hides the dialog. After a 1 ms delay a screenshot is captured,
            // then the visible elements are collected, and the restore task shows the dialog again
            // when it ends.
            dialog.contentLayout.setOnClickListener(v -> {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                TaskScheduler.post(
                        new DelayedAction(()->{
                            ElementInspector.getInstance().getScreenshotCapturer().capture(activity, screenshot ->{
                                ElementInspector.getInstance().getElementFinder().collectVisibleElements(activity, new JsonArrayCallback() {
                                    @Override
                                    public void onArray(JSONArray elementsArray) {
                                        // Runs once the screenshot and the visible elements are both available
                                        ElementRestoreTask restoreTask = new ElementRestoreTask(activity, ()->{
                                            dialog.show();
                                        }, screenshot, elementsArray);
                                        restoreTask.execute();
                                    }
                                } );
                            });

                        },1 )
                );
            });

            // The label starts with the current screen name minus its "a:" prefix. The screen
            // callback rewrites it on each later screen change.
            TextView textView = dialog.findViewById(ViewIds.screenNameText);
            textView.setText(stripPrefix(InsightsManager.getInstance().getCurrentScreen()));
            InsightsManager.getInstance().setScreenCallback(screenName -> textView.setText(stripPrefix(screenName)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
