package LormeVel;

/**
 * A name=value property of a connection string.
 */
public class ConnectionProperty {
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
