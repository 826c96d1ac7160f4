package LormeVel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns a JSON answer into rows. The xpath "/json" is the whole answer, "/json/value" its
 * member "value", and so on; an array there gives a row for each element, an object one row.
 * A row holds the object's members as text (nested values as JSON).
 */
public class JsonResultParser {
    public ParamSet[] parse(String json, String xpath) throws QueryException {
        Object node;
        try {
            node = new JSONTokener(json).nextValue();
        } catch (RuntimeException e) {
            throw ExceptionFactory.formatError("The answer is not JSON: {0}", e.getMessage());
        }
        String[] path = Settings.valueOrDefault(xpath, "/json").split("/");
        for (int i = 2; i < path.length && node != null; i++) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(path[i]) : null;
        }
        JSONArray items = node instanceof JSONArray ? (JSONArray) node : new JSONArray().put(node);
        ParamSet[] rows = new ParamSet[items.length()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ParamSet();
            JSONObject item = items.optJSONObject(i);
            for (String name : item == null ? new JSONObject().keySet() : item.keySet()) {
                Object value = item.get(name);
                rows[i].set(name, JSONObject.NULL.equals(value) ? null : String.valueOf(value));
            }
        }
        return rows;
    }
}
