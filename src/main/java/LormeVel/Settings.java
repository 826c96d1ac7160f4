package LormeVel;

import java.util.Map;

/**
 * Shared string and value helpers of the driver.
 */
final class Settings {
    private Settings() {
    }

    /**
     * Returns the characters of a string from start (inclusive) to end (exclusive).
     */
    public static String substring(String s, int start, int end) {
        return s.substring(start, end);
    }

    /**
     * Returns the characters of a string from start to its end.
     */
    public static String substring(String s, int start) {
        return s.substring(start);
    }

    /**
     * Replaces each {n} in a pattern with the n-th argument; quotes stay as they are.
     */
    public static String format(String pattern, Object[] args) {
        String result = pattern;
        for (int i = 0; args != null && i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    /**
     * Reads ("Name") or sets ("Name=Value") a setting of a component's settings; names are
     * matched without regard to case. Gives the value read, "" after a set, and null when the
     * item has no name.
     */
    public static String configure(Map<String, String> settings, String item) {
        int eq = item.indexOf('=');
        String name = (eq < 0 ? item : item.substring(0, eq)).trim();
        if (name.isEmpty()) {
            return null;
        }
        if (eq >= 0) {
            settings.put(name, item.substring(eq + 1));
            return "";
        }
        String value = settings.get(name);
        return value == null ? "" : value;
    }
}
