/*
 * Takes the measured screen bounds of a campaign's target element and turns an anchored campaign
 * into a view for the present callback. The bounds are shifted by the campaign offset and checked
 * against its position rules. A missing or misplaced element ends in present(null), which clears
 * the flow showing flag. Spotlight, tooltip and banner types become a SpotlightView, coach marks
 * become a CoachMark in the window's decor view, and badges attach to the found view. Accepted
 * bounds are also stored on the ViewManager singleton.
 */
package app.core;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import story.model.AdResponse;
import story.model.ScreenBounds;

import app.player.BoundsCallback;
import app.player.ElementInspector;
import app.player.SoundEffectPlayer;
import app.player.StoryUtils;
import app.player.VibrationHelper;

import app.coachmark.CoachMark;
import app.coachmark.CoachMarkBuilder;

import app.spotlight.SpotlightView;
import app.badge.BadgeView;

/**
 * Each field holds one of the pieces presentFlow built for this campaign. CoachMarkCallback and
 * the views made here reach the same listeners, sound player and vibrator through them.
 */
public class ElementCallback implements BoundsCallback {
    public final ViewManager.PresentCallback callback;
    public final SoundEffectPlayer player;
    public final VibrationHelper vibrator;
    public final AdResponse response;
    public final Activity activity;
    public final ViewManager.FlowEventListener listener;
    public final ViewManager.ActionListener actionListener;

    public ElementCallback(ViewManager.PresentCallback callback, SoundEffectPlayer player, VibrationHelper vibrator, AdResponse response, Activity activity, ViewManager.FlowEventListener listener, ViewManager.ActionListener actionListener) {
        this.callback = callback;
        this.player = player;
        this.vibrator = vibrator;
        this.response = response;
        this.activity = activity;
        this.listener = listener;
        this.actionListener = actionListener;
    }

    @Override
    public void onBounds(ScreenBounds bounds) {
        // Null bounds means the element was not measured. Presenting null lets FlowShowCallback
        // clear the showing flag and release the sound player.
        if (bounds == null){
            callback.present(null, player, vibrator);
            return;
        }
        // getRect shifts the measured bounds by the campaign's offset. Both rectangles come from
        // the same call, so they describe the same shifted area.
        RectF elementBounds = bounds.getRect(response.offset.x, response.offset.y);

        RectF clickElementBounds = bounds.getRect(response.offset.x, response.offset.y);

        // If the element sits outside the campaign's position rules, the event listener ends the
        // flow first and then nothing is presented.
        if (!StoryUtils.isPointInsideBounds(activity, elementBounds, response.positionRules)) {
            if(listener!=null){
                listener.onEnd(response.id);
            }
            callback.present(null, player, vibrator);
            return;
        }



        if ((elementBounds == null) || (clickElementBounds == null)) {
            callback.present(null, player, vibrator);
        } else {
            // Kept on the singleton for other code to read. launchFlow resets it to null before
            // each new flow.
            ViewManager.getInstance().elementBounds = elementBounds;

            switch (response.type) {
                case "SPOTLIGHT":
                case "TOOLTIP":
                case "BANNER":
                        SpotlightView view = new SpotlightView.Builder(activity).
                                setCampaign(response).setTargetBounds(clickElementBounds).
                                setElementBounds(elementBounds).
                                setActionListener(actionListener).build();

                        // The live view is looked up only when the campaign asks to attach and is
                        // not detached. If findView returns null, the spotlight still shows from
                        // its bounds alone.
                        if(response.attachToTarget  && !response.detached) {
                            View targetView = ElementInspector.getInstance().getElementFinder().findView(activity, response.fragmentId, response.elementId, response.rules);
                            if (targetView != null) {
                                view.setTargetView(targetView);
                            }
                        }

                    callback.present(view,player,vibrator);
                    break;
                case "COACHMARK":
                        // The float bounds are cut to ints for the coach mark. The radius is half
                        // the element width, converted from px to dp. For example, left 100 and
                        // right 220 gives 60 px before the conversion.
                        CoachMarkBuilder builder = CoachMarkBuilder.forBounds(
                                new Rect((int)clickElementBounds.left, (int)clickElementBounds.top, (int)clickElementBounds.right, (int)clickElementBounds.bottom),
                                "","").
                                setTargetRadius((int) StoryUtils.pxToDp((elementBounds.right -
                                        elementBounds.left)/2)).
                                setCampaign(response, activity).
                                setActionListener(actionListener);

                        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        ViewGroup content = decor.findViewById(android.R.id.content);

                        // The coach mark is built now but is added to the decor view, filling the
                        // window, only when show runs.
                        CoachMark coachMark = new CoachMark(activity, decor, content, builder, new CoachMarkCallback(this));
                    // In this wrapper, show is the step that attaches the coach mark. dismiss
                    // passes true to the mark, and actions go to the flow listener when there is
                    // one.
                    ViewManager.PresentableView coachMarkView = new ViewManager.PresentableView() {
                        @Override
                        public void show() {
                            decor.addView(coachMark, params);
                        }

                        @Override
                        public boolean isShowing() {
                            return coachMark != null && coachMark.isDisplayed();
                        }

                        @Override
                        public void dismiss() {
                            coachMark.dismiss(true);
                        }

                        @Override
                        public void handleAction(String adId, String elementName, String action, String actionData, String actionPlatform, boolean isInternalIntervention, boolean fromTimer) {
                            if (actionListener != null) {
                                actionListener.handleAction(adId, elementName, action, actionData, actionPlatform, isInternalIntervention, fromTimer);
                            }
                        }
                    };
                    callback.present(coachMarkView,player,vibrator);

                    break;
                case "BADGE":
                        // The target view may be null when findView finds nothing. It is handed to
                        // the badge unchanged.
                        View targetView = ElementInspector.getInstance().getElementFinder().findView(activity, response.fragmentId, response.elementId, response.rules);
                        BadgeView badgeView = new BadgeView(activity, targetView, response, actionListener);
                        callback.present(badgeView,player,vibrator);
                    break;
                default:
                    // A type that is not anchored shows nothing, which clears the showing flag.
                    callback.present(null, player, vibrator);
                    break;
            }
        }
    }
}
