package LormeVel;

/**
 * The connection settings in use: those of the DataConnection last made on this thread.
 */
final class DriverSettings {
    public static final DriverSettings current = new DriverSettings();

    private final ThreadLocal<DataConnection> connection = new ThreadLocal<DataConnection>();

    private DriverSettings() {
    }

    void use(DataConnection connection) {
        this.connection.set(connection);
    }

    /**
     * The connection property of a name, or the default when it is not set.
     */
    public String getString(String name, String defaultValue) {
        DataConnection in = this.connection.get();
        String value = in == null ? null : in.getProperty(name);
        return value == null ? defaultValue : value;
    }
}
