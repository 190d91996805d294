package app.listener;

/** Told once the SDK has its controls and flags. */
public interface SdkEventListener {
    void onReady();
}
