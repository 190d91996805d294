/*
 * Chooses and builds the view for the question at a given index by matching its type string
 * against six known types; callers read the result through getView. MCQ_MULTIPLE_CHOICE is built
 * as a StepView. A null list, a null entry or an unmatched type leaves view null, as does the
 * no-argument constructor, so callers of getView must handle null.
 */
package app.survey;

import android.content.Context;
import android.widget.LinearLayout;

import app.listener.AnswerListener;

import story.model.SurveyQuestion;

import java.util.List;

public class QuestionViewFactory {
  public LinearLayout view;

  public QuestionViewFactory() {
  }

  public LinearLayout getView() {
    return view;
  }

  public QuestionViewFactory(Context context, Integer pos, List<SurveyQuestion> questions, AnswerListener listener,
      Boolean hideBranding) {
    if (questions != null && questions.get(pos) != null) {
      switch (questions.get(pos).type) {
        case "PROMPT" -> {
          this.view = new PromptQuestionView(context, pos, questions, listener, hideBranding);
        }
        case "TEXT" -> {
          this.view = new TextQuestionView(context, pos, questions, listener, hideBranding);
        }
        case "MCQ_SINGLE_CHOICE" -> {
          this.view = new McqSingleChoiceView(context, pos, questions, listener, hideBranding);
        }
        case "MCQ_MULTIPLE_CHOICE" -> {
          this.view = new StepView(context, pos, questions, listener, hideBranding);
        }
        case "SCALE_NPS" -> {
          this.view = new ScaleRatingView(context, pos, questions, listener, hideBranding);
        }
        case "SMILEY_RATING" -> {
          this.view = new SmileyRatingView(context, pos, questions, listener, hideBranding);
        }
        default -> {
        }
      }
    }

  }

}
