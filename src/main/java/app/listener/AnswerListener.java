package app.listener;

import java.util.List;

/**
 * Receives a question view's answer: the question key, its position, whether it was skipped and
 * the answers given.
 */
public interface AnswerListener {
    void onAnswer(String key, Integer position, Boolean isSkip, List<String> answers);
}
