package LormeVel;

/**
 * A SQL value: its raw Java value, null for NULL.
 */
public class SqlValue {
    private final Object rawValue;

    public SqlValue(Object rawValue) {
        this.rawValue = rawValue;
    }

    public String asString(String defaultValue) {
        return this.rawValue == null ? defaultValue : String.valueOf(this.rawValue);
    }
}
