package story.model;

/** Which of two media a switchable view shows, keyed by an answer key. */
public class SwitchState {
    public String key = "";
    public boolean showSecondary = false;
}
