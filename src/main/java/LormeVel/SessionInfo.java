package LormeVel;

import java.util.Locale;

/**
 * The session of a connection: its locale.
 */
public class SessionInfo {
    private final Locale locale;

    public SessionInfo(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return this.locale;
    }
}
