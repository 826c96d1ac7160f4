package LormeVel;

/**
 * The longest values a connection stores.
 */
final class ValueLimits {
    private ValueLimits() {
    }

    /**
     * The longest text (kind 1) the connection stores: its MaxLength property; 0 for no limit.
     */
    public static int getMaxLength(DataConnection connection, int kind) {
        return kind == 1 ? Settings.parseInt(connection.getProperty("MaxLength"), 0) : 0;
    }

    /**
     * Text longer than max (when max is over 0) is cut to max characters; other values stay.
     */
    public static Object truncate(Object value, int max) {
        if (value instanceof String && max > 0 && ((String) value).length() > max) {
            return ((String) value).substring(0, max);
        }
        return value;
    }
}
