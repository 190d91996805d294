/*
 * Captures what one smiley option cell needs when the cell is built and, on a tap, passes those
 * values and the tapped view to SmileyRatingView.handleItemClick; the listener holds no logic of
 * its own.
 */
package app.survey;

import android.view.View;
import android.widget.TextView;

import app.listener.AnswerListener;

public final class RatingClickListener implements View.OnClickListener {
  public final SmileyRatingView parent;
    public final int index;
    public final TextView textView;
    public final int color;
    public final int strokeColor;
    public final AnswerListener callback;
    /**
     * Holds the question's position in the survey list, not the tapped option, whose index is in
     * index.
     */
    public final Integer selection;

    public RatingClickListener(SmileyRatingView parent, int index, TextView textView, int color, int strokeColor, AnswerListener callback, Integer selection) {
        this.parent = parent;
        this.index = index;
        this.textView = textView;
        this.color = color;
        this.strokeColor = strokeColor;
        this.callback = callback;
        this.selection = selection;
    }

    @Override
    public final void onClick(final View v) {
        SmileyRatingView.handleItemClick(this.parent, this.index, this.textView, this.color, this.strokeColor, this.callback, this.selection, v);
    }
}
