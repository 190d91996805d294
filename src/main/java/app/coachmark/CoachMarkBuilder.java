package app.coachmark;

import android.app.Activity;
import android.graphics.Rect;

import app.core.ViewManager;
import story.model.AdResponse;

/**
 * What a CoachMark shows: the element's rect, the radius of the circle cut around it (dp), and the
 * campaign whose layout is shown beside it.
 */
public class CoachMarkBuilder {
    public Rect targetRect;
    public String title;
    public String description;
    public int targetRadius;
    public AdResponse response;
    public Activity activity;
    public ViewManager.ActionListener actionListener;

    public static CoachMarkBuilder forBounds(Rect rect, String title, String description) {
        CoachMarkBuilder builder = new CoachMarkBuilder();
        builder.targetRect = rect;
        builder.title = title;
        builder.description = description;
        return builder;
    }

    public CoachMarkBuilder setTargetRadius(int radius) {
        this.targetRadius = radius;
        return this;
    }

    public CoachMarkBuilder setCampaign(AdResponse response, Activity activity) {
        this.response = response;
        this.activity = activity;
        return this;
    }

    public CoachMarkBuilder setActionListener(ViewManager.ActionListener listener) {
        this.actionListener = listener;
        return this;
    }
}
