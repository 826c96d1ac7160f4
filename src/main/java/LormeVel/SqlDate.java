package LormeVel;

import java.time.LocalDateTime;

/**
 * A date and time of day; months count from 1.
 */
public class SqlDate {
    private LocalDateTime value;

    /**
     * The current date and time.
     */
    public SqlDate() {
        this.value = LocalDateTime.now();
    }

    public SqlDate(int year, int month, int day) {
        this(year, month, day, 0, 0, 0);
    }

    public SqlDate(int year, int month, int day, int hour, int minute, int second) {
        this.value = LocalDateTime.of(year, month, day, hour, minute, second);
    }

    SqlDate(LocalDateTime value) {
        this.value = value;
    }

    public static SqlDate now() {
        return new SqlDate();
    }

    public int getYear() {
        return this.value.getYear();
    }

    public int getMonth() {
        return this.value.getMonthValue();
    }

    /**
     * Moves the date by a number of months (back when negative); the day is kept where the
     * month has it, else it becomes the month's last day.
     */
    public void addMonths(int months) {
        this.value = this.value.plusMonths(months);
    }

    LocalDateTime toLocalDateTime() {
        return this.value;
    }
}
