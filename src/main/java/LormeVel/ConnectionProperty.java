package LormeVel;

/**
 * A name=value property of a connection string.
 */
public class ConnectionProperty {
    /** Which date literals (L_TODAY, ...) statements may use: "All", or empty for none. */
    public static final String AllowDateLiterals = "AllowDateLiterals";

    public final String name;
    private final String value;

    public ConnectionProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
