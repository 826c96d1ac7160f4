package LormeVel;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

/**
 * A date literal (L_TODAY, L_NEXT_N_MONTHS(3), ...): a range of dates from its start date
 * (inclusive) to its end date (exclusive), as DATETIME literals formatted by the connection's
 * date formatter. A range counts whole units (days, weeks, months, quarters, years) from the
 * start of the current one: the range of a literal is [start + from, start + to) in units, where
 * from and to may grow with the count that setArgument sets (the N of LAST_N_DAYS).
 * A week starts on Monday.
 */
abstract class DateLiteral {
    protected static final int DAY = 0;
    protected static final int WEEK = 1;
    protected static final int MONTH = 2;
    protected static final int QUARTER = 3;
    protected static final int YEAR = 4;

    protected final DataConnection connection;
    protected int count = 1;
    private final String name;
    private final int unit;
    private final int from;
    private final int fromPerCount;
    private final int to;
    private final int toPerCount;

    protected DateLiteral(DataConnection connection) {
        this(connection, null, DAY, 0, 0, 0, 0);
    }

    /**
     * A literal whose range starts at from + fromPerCount * count units and ends before
     * to + toPerCount * count units, counted from the start of the current unit.
     */
    protected DateLiteral(DataConnection connection, String name, int unit, int from, int fromPerCount, int to, int toPerCount) {
        this.connection = connection;
        this.name = name;
        this.unit = unit;
        this.from = from;
        this.fromPerCount = fromPerCount;
        this.to = to;
        this.toPerCount = toPerCount;
    }

    public void setArgument(int count) {
        this.count = count;
    }

    public String getName() {
        return this.name;
    }

    public Literal getStartDate() {
        return unitStart(this.from + this.fromPerCount * this.count);
    }

    public Literal getEndDate() {
        return unitStart(this.to + this.toPerCount * this.count);
    }

    private Literal unitStart(int offset) {
        LocalDate today = LocalDate.now();
        LocalDate date;
        if (this.unit == WEEK) {
            date = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(offset);
        } else if (this.unit == MONTH) {
            date = today.withDayOfMonth(1).plusMonths(offset);
        } else if (this.unit == QUARTER) {
            date = today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1).plusMonths(3L * offset);
        } else if (this.unit == YEAR) {
            date = today.withDayOfYear(1).plusYears(offset);
        } else {
            date = today.plusDays(offset);
        }
        SqlDate start = new SqlDate(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
        return new Literal(LiteralType.DATETIME, this.connection.getDateFormatter().format(start));
    }
}
