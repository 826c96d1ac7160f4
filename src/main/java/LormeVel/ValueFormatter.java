package LormeVel;

import java.time.format.DateTimeFormatter;

/**
 * Formats date values with a pattern of java.time's DateTimeFormatter.
 */
public class ValueFormatter {
    private DateTimeFormatter pattern;

    public ValueFormatter(String pattern) {
        this.pattern = DateTimeFormatter.ofPattern(pattern);
    }

    public String format(SqlDate date) {
        return this.pattern.format(date.toLocalDateTime());
    }
}
