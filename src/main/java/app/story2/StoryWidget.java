package app.story2;

/**
 * Holds the callback a story host (the story tray or the launcher) gets when the story dialog
 * closes.
 */
public final class StoryWidget {
    private StoryWidget() {
    }

    public interface DismissListener {
        void onDismiss();
    }
}
