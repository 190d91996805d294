package story.model;

import java.util.HashMap;
import java.util.Map;

/** Widget configs by element id, as last fetched. */
public class WidgetStore {
    public Map<String, WidgetConfig> widgets = new HashMap<>();
}
