/*
 * Applies a list of patch operations in order to a deep copy of the input, so the caller's
 * document is left unchanged. pointer splits each path into unescaped tokens, child walks them
 * down to the parent container, and the last token is applied as an object key or an array index.
 */
package app.patch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON Patch (RFC 6902: add, remove, replace) read from its text and applied to a copy of a
 * document.
 */
public class JsonPatcher {
    public final JsonArray ops;

    /**
     * ops is expected to hold one JSON object per operation, each with op and path and, for add
     * and replace, value.
     */
    JsonPatcher(JsonArray ops) {
        this.ops = ops;
    }

    public static JsonPatcher fromPatchString(String patch) {
        return new JsonPatcher(JsonParser.parseString(patch).getAsJsonArray());
    }

    public JsonElement apply(JsonElement document) {
        JsonElement doc = document.deepCopy();
        for (JsonElement e : ops) {
            JsonObject op = e.getAsJsonObject();
            String kind = op.get("op").getAsString();
            List<String> path = pointer(op.get("path").getAsString());
            // An empty path names the whole document: any op other than remove swaps it for a copy
            // of value.
            if (path.isEmpty()) {
                if (!kind.equals("remove")) doc = op.get("value").deepCopy();
                continue;
            }
            JsonElement parent = doc;
            // Walks every token but the last, so for /a/0/b the parent is doc.a[0] and b is the
            // key to change.
            for (int i = 0; i < path.size() - 1; i++) parent = child(parent, path.get(i));
            String last = path.get(path.size() - 1);
            if (parent.isJsonObject()) {
                JsonObject o = parent.getAsJsonObject();
                // On an object, add and replace both put the key, overwriting any existing value.
                if (kind.equals("remove")) o.remove(last);
                else if (kind.equals("add") || kind.equals("replace")) o.add(last, op.get("value").deepCopy());
                else throw new IllegalArgumentException("Unsupported op " + kind);
            } else {
                JsonArray a = parent.getAsJsonArray();
                // "-" means one past the end, so on a three-element array it gives index 3.
                int index = last.equals("-") ? a.size() : Integer.parseInt(last);
                if (kind.equals("remove")) a.remove(index);
                else if (kind.equals("replace")) a.set(index, op.get("value").deepCopy());
                else if (kind.equals("add")) {
                    // Insertion by rebuilding: for [x, y] and index 1 the copy is [x, value, y];
                    // for index 2 the loop copies x and y, and the check below appends value.
                    JsonArray copy = new JsonArray();
                    for (int i = 0; i < a.size(); i++) {
                        if (i == index) copy.add(op.get("value").deepCopy());
                        copy.add(a.get(i));
                    }
                    if (index == a.size()) copy.add(op.get("value").deepCopy());
                    while (a.size() > 0) a.remove(0);
                    // The parent is emptied and refilled in place because doc still references it;
                    // swapping in the new array would leave doc unchanged.
                    a.addAll(copy);
                } else throw new IllegalArgumentException("Unsupported op " + kind);
            }
        }
        return doc;
    }

    static JsonElement child(JsonElement parent, String key) {
        if (parent.isJsonObject()) return parent.getAsJsonObject().get(key);
        return parent.getAsJsonArray().get(Integer.parseInt(key));
    }

    static List<String> pointer(String path) {
        List<String> parts = new ArrayList<>();
        if (path.isEmpty()) return parts;
        // substring(1) drops the leading slash and limit -1 keeps empty tokens, so /a/ gives [a,
        // ""]. ~1 is decoded before ~0, so ~01 becomes ~1, not /.
        for (String p : path.substring(1).split("/", -1)) parts.add(p.replace("~1", "/").replace("~0", "~"));
        return parts;
    }
}
