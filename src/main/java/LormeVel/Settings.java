package LormeVel;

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
}
