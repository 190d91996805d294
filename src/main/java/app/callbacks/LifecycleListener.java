/*
 * Pair of no-argument callbacks, one for show and one for dismiss.
 */
package app.callbacks;

public interface LifecycleListener {
    void onShow();

    void onDismiss();
}
