package LormeVel;

import java.math.BigDecimal;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Locale;

/**
 * A SQL value: its raw Java value (null for NULL) and its SQL type (java.sql.Types).
 */
public class SqlValue {
    private final Object rawValue;
    private final int type;

    public SqlValue(Object rawValue, int type) {
        this.rawValue = rawValue;
        this.type = type;
    }

    public Object getRawValue() {
        return this.rawValue;
    }

    public SqlValueKind getKind() {
        if (this.rawValue == null) {
            return SqlValueKind.NULL;
        }
        switch (this.type) {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC:
                return SqlValueKind.NUMBER;
            default:
                return SqlValueKind.STRING;
        }
    }

    public String toText(String format, Locale locale) {
        return convert(this.rawValue, format, null, locale);
    }

    /**
     * The text a value is stored as: null for NULL, dates and times with the format (or the
     * options' pattern), numbers as plain decimals, other values as their text. The text does
     * not depend on the locale.
     */
    public static String convert(Object value, String format, FormatOptions options, Locale locale) {
        String pattern = format != null ? format : options != null ? options.pattern : new FormatOptions().pattern;
        if (value == null) {
            return null;
        }
        if (value instanceof SqlDate) {
            return new ValueFormatter(pattern).format((SqlDate) value);
        }
        if (value instanceof java.util.Date) {
            LocalDateTime time = LocalDateTime.ofInstant(((java.util.Date) value).toInstant(), ZoneId.systemDefault());
            return new ValueFormatter(pattern).format(new SqlDate(time));
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if ((value instanceof Double || value instanceof Float) && String.valueOf(value).contains("E")) {
            return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }

    public int getType() {
        return this.type;
    }

    /**
     * The value as an int; the default for NULL or a value that is not a number.
     */
    public int getInt(int defaultValue) {
        if (this.rawValue instanceof Number) {
            return ((Number) this.rawValue).intValue();
        }
        try {
            return Integer.parseInt(asString("").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String asString(String defaultValue) {
        return this.rawValue == null ? defaultValue : String.valueOf(this.rawValue);
    }
}
