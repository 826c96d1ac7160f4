package LormeVel;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.List;

/**
 * Formats and parses dates and times with java.time patterns. It writes with its pattern and
 * reads with it or, when lenient, also with its date and time patterns and the ISO forms.
 */
public class ValueFormatter {
    private String pattern;
    private String datePattern;
    private String timePattern;
    private boolean lenient;

    public ValueFormatter(String pattern) {
        this.pattern = pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setDatePattern(String datePattern) {
        this.datePattern = datePattern;
    }

    public void setTimePattern(String timePattern) {
        this.timePattern = timePattern;
    }

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public String format(SqlDate date) {
        return DateTimeFormatter.ofPattern(this.pattern).format(date.toLocalDateTime());
    }

    /**
     * The date and time in a text; a date alone is at midnight, a time alone on 1970-01-01.
     */
    public SqlDate parse(String text) throws QueryException {
        List<DateTimeFormatter> forms = new ArrayList<DateTimeFormatter>();
        forms.add(DateTimeFormatter.ofPattern(this.pattern));
        if (this.lenient) {
            for (String other : new String[]{this.datePattern, this.timePattern}) {
                if (!Settings.isNullOrEmpty(other)) {
                    forms.add(DateTimeFormatter.ofPattern(other));
                }
            }
            forms.add(DateTimeFormatter.ofPattern("yyyy-MM-dd[[ ]['T']HH:mm[:ss]]"));
            forms.add(DateTimeFormatter.ISO_LOCAL_TIME);
        }
        for (DateTimeFormatter form : forms) {
            try {
                TemporalAccessor parsed = form.parse(text.trim());
                LocalDate date = parsed.isSupported(java.time.temporal.ChronoField.EPOCH_DAY)
                        ? LocalDate.from(parsed) : LocalDate.of(1970, 1, 1);
                LocalTime time = parsed.isSupported(java.time.temporal.ChronoField.NANO_OF_DAY)
                        ? LocalTime.from(parsed) : LocalTime.MIDNIGHT;
                return new SqlDate(LocalDateTime.of(date, time));
            } catch (DateTimeParseException e) {
                // try the next form
            }
        }
        throw ExceptionFactory.formatError("The value [{0}] is not a date or time.", text);
    }

    /**
     * Makes formatters of one pattern.
     */
    public static class Factory {
        private final String pattern;

        public Factory(String pattern) {
            this.pattern = pattern;
        }

        public ValueFormatter create() {
            return new ValueFormatter(this.pattern);
        }
    }
}
