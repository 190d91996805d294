package story.model;

/** Seen state of a story's slide. */
public class StoryState {
    public int slideIndex = 0;
    public long updatedAt = 0;
    /** Recorded bounds of a host element (screen, element id) and its fragment (ElementInspector). */
    public android.graphics.RectF bounds;
    public String fragmentId = "";
}
