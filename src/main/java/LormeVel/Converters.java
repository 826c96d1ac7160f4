/*
 * Turns SQL function argument values into strings, doubles, ints and SqlDates. Numbers use their
 * own conversion, other values go through their string form, and dates accept either a SqlDate or
 * ISO text.
 */
package LormeVel;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;

/**
 * Converts argument values of SQL functions; null gives the default.
 */
final class Converters {
    private Converters() {
    }

    public static String asString(Object value, String defaultValue) {
        return value == null ? defaultValue : String.valueOf(value);
    }

    public static double asDouble(Object value, double defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return Settings.toDouble(asString(value, null), defaultValue);
    }

    public static int asInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // Surrounding spaces are trimmed; text that is not an integer makes Integer.parseInt throw
        // NumberFormatException instead of giving the default.
        return value == null ? defaultValue : Integer.parseInt(String.valueOf(value).trim());
    }

    /**
     * A copy of a SqlDate; a string as "yyyy-MM-dd", with a time of day after a space or "T".
     */
    public static SqlDate asDate(Object value, SqlDate defaultValue) throws QueryException {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof SqlDate) {
            // Builds a new SqlDate from the argument's date-time.
            return new SqlDate(((SqlDate) value).toLocalDateTime());
        }
        String text = String.valueOf(value).trim().replace(' ', 'T');
        try {
            // With spaces turned into T, "yyyy-MM-dd HH:mm" parses as a LocalDateTime, while text
            // with no T after its first character is a plain date at midnight.
            return new SqlDate(text.indexOf('T') > 0 ? LocalDateTime.parse(text) : LocalDate.parse(text).atStartOfDay());
        } catch (DateTimeParseException e) {
            throw ExceptionFactory.formatError("The value [{0}] is not a date.", value);
        }
    }
}
