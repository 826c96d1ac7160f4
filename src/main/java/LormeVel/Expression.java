package LormeVel;

import java.sql.Types;

/**
 * A node of a SQL expression; getText (and toString) give its SQL text.
 */
public abstract class Expression {
    public abstract String getText();

    /**
     * The constant value of the expression; NULL where it has none of its own.
     */
    public SqlValue getValue() {
        return new SqlValue(null, Types.NULL);
    }

    @Override
    public String toString() {
        return getText();
    }
}
