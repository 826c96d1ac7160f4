/*
 * Writes exceptions, with their messages and stack traces, to the "LormeVel" java.util.logging
 * logger at WARNING or SEVERE level.
 */
package LormeVel;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The driver's log of errors and warnings.
 */
final class ErrorLog {
    private static final Logger log = Logger.getLogger("LormeVel");

    private ErrorLog() {
    }

    public static void logWarning(Exception e) {
        log.log(Level.WARNING, e.getMessage(), e);
    }

    public static void logError(Exception e) {
        log.log(Level.SEVERE, e.getMessage(), e);
    }
}
