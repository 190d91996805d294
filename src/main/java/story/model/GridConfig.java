/*
 * Absent keys leave two columns and zero spacing. The spacings are read as double and narrowed to
 * float.
 */
package story.model;

import org.json.JSONObject;

/** Grid layout settings ("gridSettings"). */
public class GridConfig {
    public int columns = 2;
    public float columnSpacing = 0;
    public float rowSpacing = 0;

    public GridConfig() {}

    public GridConfig(JSONObject g) {
        columns = g.optInt("columns", columns);
        columnSpacing = (float) g.optDouble("columnSpacing", 0);
        rowSpacing = (float) g.optDouble("rowSpacing", 0);
    }
}
