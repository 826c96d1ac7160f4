/*
 * Splits a config item at its first '=' into a trimmed name and value; with no '=' the value stays
 * null, which marks a get.
 */
package LormeVel;

/**
 * A config item, "Name" (a get) or "Name=Value" (a set), as a component reads it.
 */
public class PropertyRequest {
    private final String name;
    private final String value;

    public PropertyRequest(String item) {
        int eq = item.indexOf('=');
        this.name = (eq < 0 ? item : item.substring(0, eq)).trim();
        // "A=" gives an empty value, not null, so it counts as a set; "A=b=c" gives the value
        // "b=c".
        this.value = eq < 0 ? null : item.substring(eq + 1).trim();
    }

    public boolean isNamed(String name) {
        return this.name.equalsIgnoreCase(name);
    }

    public boolean isGet() {
        return this.value == null;
    }

    public String getName() {
        return this.name;
    }

    public boolean getBooleanValue() {
        return "true".equalsIgnoreCase(this.value);
    }

    public int getIntValue() {
        return Integer.parseInt(this.value);
    }
}
