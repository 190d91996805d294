package callbacks;

import java.util.HashMap;

/** Receives a widget's or flow's CALLBACK action data. */
public interface WidgetListener {
    void onCallback(HashMap<String, String> data);
}
