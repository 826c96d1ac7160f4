package LormeVel;

import java.util.Map;

/**
 * Fills in request properties from defaults.
 */
final class PropertyDefaults {
    private PropertyDefaults() {
    }

    /**
     * Each property of the defaults that the request properties lack gets the connection's
     * property of that name, or else the default.
     */
    public static void apply(DataConnection connection, ParamSet properties, ParamSet... defaults) {
        for (ParamSet set : defaults) {
            for (Map.Entry<String, String> entry : set.entrySet()) {
                if (Settings.isNullOrEmpty(properties.get(entry.getKey()))) {
                    properties.set(entry.getKey(), Settings.valueOrDefault(connection.getProperty(entry.getKey()), entry.getValue()));
                }
            }
        }
    }
}
