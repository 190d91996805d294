/*
 * Parses user-filter conditions from JSON into type, key, aggregate, relation, value, operator,
 * time range and reference event. Every field is optional and null when absent. parseTokens builds
 * a list from an array, and a second constructor builds a token directly without timerange or
 * refevent.
 */
package story.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Token {
    public String type;
    public String key;
    public String aggregate;
    public String relation;
    public String value;
    public String operator;
    public Long timerange;
    public String refevent;

    /**
     * The catch covers all reads, so one bad value leaves that field and every later one null.
     */
    public Token(JSONObject data) {
        try {
            if(data.has("type"))
                type = data.getString("type");
            if(data.has("key"))
                key = data.getString("key");
            if(data.has("aggregate"))
                aggregate = data.getString("aggregate");
            if(data.has("relation"))
                relation = data.getString("relation");
            if(data.has("value"))
                value = data.getString("value");
            if(data.has("operator"))
                operator = data.getString("operator");
            // timerange is skipped when its text is "null", and refevent also when it is empty, so
            // both stay null.
            if(data.has("timerange") && !data.getString("timerange").equals("null"))
                timerange = data.getLong("timerange");
            if(data.has("refevent") && !data.getString("refevent").equals("null") && !data.getString("refevent").isEmpty())
                refevent = data.getString("refevent");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-object elements are skipped; every object element yields a Token, even if all its fields
     * are null.
     */
    public static List<Token> parseTokens(JSONArray arr) {
        List<Token> r = new ArrayList<>();
        for(int i=0;i<arr.length();i++) {
            try {
                r.add(new Token(arr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    /**
     * Leaves timerange and refevent null.
     */
    public Token(String type, String key, String aggregate, String relation, String value, String operator) {
        this.type = type;
        this.key = key;
        this.aggregate = aggregate;
        this.relation = relation;
        this.value = value;
        this.operator = operator;
    }
}
