package story.model;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One story as the server sends it: its id, title, thumbnail image and slides.
 */
public class StoryRequest {
    public String id;
    public String title;
    public String imageUrl;
    public List<Slide> slides = new ArrayList<>();

    public StoryRequest(JSONObject story) {
        id = story.optString("id");
        title = story.optString("title");
        imageUrl = story.optString("imageUrl");
        if (story.optJSONArray("slides") != null) slides = Slide.parseSlides(story.optJSONArray("slides"));
    }
}
