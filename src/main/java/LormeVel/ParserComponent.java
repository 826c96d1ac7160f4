package LormeVel;

import java.util.Map;
import java.util.TreeMap;

/**
 * The settings store of a parser: config("Name") reads a setting, config("Name=Value") sets one.
 * Reading a setting that was never set gives "" and a warning event.
 */
class ParserComponent {
    public boolean initializing;
    private final ParserEvents events;
    private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public ParserComponent(ParserEvents events, Object owner) {
        this.events = events;
    }

    public void setActive(boolean active) {
        this.settings.put("Active", String.valueOf(active));
    }

    public String config(String item) throws CoreException {
        String value = Settings.configure(this.settings, item);
        if (value == null) {
            throw new CoreException("A setting name is required: [" + item + "].");
        }
        if (item.indexOf('=') < 0 && !this.settings.containsKey(item.trim())) {
            this.events.onWarning("The setting " + item.trim() + " is not set.");
        }
        return value;
    }
}
