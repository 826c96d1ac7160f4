package LormeVel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

/**
 * Converts the string constants of a numeric, date or time column to the form the column stores:
 * numbers as plain decimals (rounded to the column's scale when it has one), dates and times as
 * the connection's formatters write them.
 */
public class ValueConverter {
    private final ValueFormatter dateTimeFormatter;
    private final ValueFormatter dateFormatter;
    private final ValueFormatter timeFormatter;
    private final int sqlType;
    private final int scale;

    public ValueConverter(ValueFormatter dateTimeFormatter, ValueFormatter dateFormatter, ValueFormatter timeFormatter,
            int sqlType, int scale) {
        this.dateTimeFormatter = dateTimeFormatter;
        this.dateFormatter = dateFormatter;
        this.timeFormatter = timeFormatter;
        this.sqlType = sqlType;
        this.scale = scale;
    }

    public String convertNumber(String text) throws QueryException {
        try {
            BigDecimal number = new BigDecimal(text.trim());
            return (this.scale > 0 ? number.setScale(this.scale, RoundingMode.HALF_UP) : number.stripTrailingZeros()).toPlainString();
        } catch (NumberFormatException e) {
            throw ExceptionFactory.formatError("The value [{0}] is not a number.", text);
        }
    }

    public String convertText(String text) throws QueryException {
        if (this.sqlType == Types.DATE) {
            return this.dateFormatter.format(this.dateTimeFormatter.parse(text));
        }
        if (this.sqlType == Types.TIME) {
            return this.timeFormatter.format(this.dateTimeFormatter.parse(text));
        }
        if (this.sqlType == Types.TIMESTAMP) {
            return this.dateTimeFormatter.format(this.dateTimeFormatter.parse(text));
        }
        return convertNumber(text);
    }
}
