package LormeVel;

import java.sql.Types;

/**
 * A constant of a SQL type (java.sql.Types); a null value is NULL.
 */
public class Literal extends Expression {
    private final SqlValue value;
    private final int sqlType;
    private String parameterName;

    public Literal(Object value, int sqlType) {
        this.value = new SqlValue(value, sqlType);
        this.sqlType = sqlType;
    }

    /**
     * A literal of a kind given as text, such as a date and time.
     */
    public Literal(LiteralType type, String text) {
        this(text, Types.TIMESTAMP);
    }

    /**
     * A parameter of the statement (? or :name), bound when it runs.
     */
    public static Literal parameter(String name) {
        Literal parameter = new Literal(null, Types.NULL);
        parameter.parameterName = name;
        return parameter;
    }

    public boolean isParameter() {
        return this.parameterName != null;
    }

    public String getParameterName() {
        return this.parameterName;
    }

    @Override
    public SqlValue getValue() {
        return this.value;
    }

    public int getSqlType() {
        return this.sqlType;
    }

    @Override
    public String getText() {
        if (isParameter()) {
            return this.parameterName;
        }
        String text = this.value.asString(null);
        if (text == null) {
            return "NULL";
        }
        return this.sqlType == Types.VARCHAR ? "'" + text.replace("'", "''") + "'" : text;
    }
}
