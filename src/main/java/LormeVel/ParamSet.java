package LormeVel;

import java.util.TreeMap;

/**
 * Named values of a request or a result row; names are matched without regard to case.
 */
public class ParamSet extends TreeMap<String, String> {
    public ParamSet() {
        super(String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * Sets a value; null removes it.
     */
    public void set(String name, String value) {
        if (value == null) {
            remove(name);
        } else {
            put(name, value);
        }
    }
}
