package LormeVel;

/**
 * The connection's HTTP options as request properties.
 */
final class ConnectionOptions {
    private ConnectionOptions() {
    }

    /**
     * The connection's Timeout (seconds), when it sets one, as the property "timeout".
     */
    public static void apply(ParamSet properties, DataConnection connection) {
        if (!Settings.isNullOrEmpty(connection.getProperty("Timeout"))) {
            properties.set("timeout", connection.getProperty("Timeout"));
        }
    }
}
