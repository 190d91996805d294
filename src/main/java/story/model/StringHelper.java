package story.model;

/** Checks and cleans names and values the host passes in. */
public class StringHelper {
    public static Boolean isValid(String input) {
        return input != null && !input.trim().isEmpty();
    }

    public static String clean(String input) {
        return input == null ? null : input.trim();
    }

    public static String escape(String input) {
        return input == null ? null : org.json.JSONObject.quote(input);
    }
}
