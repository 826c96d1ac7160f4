package LormeVel;

import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the values of a JSON array.
 */
final class JsonArrayHelper {
    private JsonArrayHelper() {
    }

    /**
     * The values, as text (null for JSON null), of the array in data[0]; with data[1], of the
     * array at that path in it ("$.a.b", "$['a'][0]"; "$" is the whole document).
     */
    public static Vector<String> collectValues(String[] data) throws QueryException {
        Object node = new JSONTokener(data[0]).nextValue();
        if (data.length > 1 && data[1] != null) {
            PathTokenizer path = new PathTokenizer();
            path.setPath(data[1]);
            while (path.hasNext() && node != null) {
                String token = path.next();
                if (token.equals("$")) {
                    continue;
                }
                if (token.startsWith("[") && node instanceof JSONArray) {
                    node = ((JSONArray) node).opt(Integer.parseInt(token.substring(1, token.length() - 1).trim()));
                } else if (node instanceof JSONObject) {
                    node = ((JSONObject) node).opt(token);
                } else {
                    node = null;
                }
            }
        }
        if (!(node instanceof JSONArray)) {
            throw ExceptionFactory.formatError("No JSON array at [{0}].", data.length > 1 ? data[1] : "$");
        }
        Vector<String> values = new Vector<String>();
        for (Object value : (JSONArray) node) {
            values.add(JSONObject.NULL.equals(value) ? null : String.valueOf(value));
        }
        return values;
    }
}
