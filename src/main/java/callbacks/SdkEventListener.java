package callbacks;

/** The host's listener for the SDK being ready (app.listener.SdkEventListener). */
public interface SdkEventListener extends app.listener.SdkEventListener {
}
