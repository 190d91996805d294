package story.model;

import java.util.HashSet;
import java.util.Set;

/** The element ids a shown flow covers, and the screens (targetIds) it belongs to. */
public class ControlState {
    public Set<String> ids = new HashSet<>();
    public Set<String> targetIds = null;
}
