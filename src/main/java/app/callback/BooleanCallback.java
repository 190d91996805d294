package app.callback;

/**
 * A yes/no answer, such as whether a widget needs rendering again.
 */
public interface BooleanCallback {
    void onResult(boolean value);
}
