package LormeVel;

/**
 * A SQL value: its raw Java value (null for NULL) and its SQL type (java.sql.Types).
 */
public class SqlValue {
    private final Object rawValue;
    private final int type;

    public SqlValue(Object rawValue, int type) {
        this.rawValue = rawValue;
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    /**
     * The value as an int; the default for NULL or a value that is not a number.
     */
    public int getInt(int defaultValue) {
        if (this.rawValue instanceof Number) {
            return ((Number) this.rawValue).intValue();
        }
        try {
            return Integer.parseInt(asString("").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String asString(String defaultValue) {
        return this.rawValue == null ? defaultValue : String.valueOf(this.rawValue);
    }
}
