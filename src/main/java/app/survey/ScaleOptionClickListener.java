/*
 * Holds everything one scale option needs when tapped and passes it, along with the tapped view,
 * to the static ScaleRatingView.handleItemClick. All fields are final and set once in the
 * constructor.
 */
package app.survey;

import android.view.View;
import android.widget.TextView;

import app.listener.AnswerListener;

/**
 * Forwards a tap on a scale option to ScaleRatingView.
 */
public final class ScaleOptionClickListener implements View.OnClickListener {

  public final ScaleRatingView ratingView;
  /**
   * Fixed per instance, so one listener always reports the same rating value.
   */
  public final int rating;
  public final TextView ratingText;
  public final int selectedColor;
  public final int defaultColor;
  public final boolean rangeColored;
  public final AnswerListener listener;
  public final Integer position;

  public ScaleOptionClickListener(ScaleRatingView ratingView, int rating, TextView ratingText, int selectedColor,
      int defaultColor, boolean rangeColored, AnswerListener listener, Integer position) {
    this.ratingView = ratingView;
    this.rating = rating;
    this.ratingText = ratingText;
    this.selectedColor = selectedColor;
    this.defaultColor = defaultColor;
    this.rangeColored = rangeColored;
    this.listener = listener;
    this.position = position;
  }

  @Override
  public final void onClick(View view) {
    ScaleRatingView.handleItemClick(this.ratingView, this.rating, this.ratingText, this.selectedColor, this.defaultColor,
        this.rangeColored, this.listener, this.position, view);
  }
}
