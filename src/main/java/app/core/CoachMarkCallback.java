/*
 * Relays coach mark taps to the flow's action listener, which it reads from the ElementCallback
 * that built the mark. A tap on the target or outside it sends the campaign id with no action and
 * fromTimer set, so the listener runs the campaign's timeout action.
 */
package app.core;

import app.coachmark.CoachMark;

public class CoachMarkCallback extends CoachMark.CoachMarkListener {
    public final ElementCallback outer;

    public CoachMarkCallback(ElementCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onTargetClick(CoachMark view) {
        super.onTargetClick(view);

        // If the flow has no action listener, the tap is only handled by the base listener.
        if (outer.actionListener != null) {
            outer.actionListener.handleAction(outer.response.id, null, null, null, null, false, true);
        }
    }

    @Override
    public void onDismiss(CoachMark view, boolean byUser) {
        super.onDismiss(view, byUser);

    }

    @Override
    public void onOutsideClick(CoachMark view) {
        super.onOutsideClick(view);

        if (outer.actionListener != null) {
            outer.actionListener.handleAction(outer.response.id, null, null, null, null, false, true);
        }
    }
}
