/*
 * Returns the English month name of a date argument, or null for a null or empty one.
 */
package LormeVel;

import java.sql.Types;

public class MonthNameFunction extends SqlFunction {
    private static String[] monthNames = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    public MonthNameFunction() {
        super("MONTHNAME", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext state, Object[] args) throws Exception {
        if ((isNull(args[0])) || (Converters.asString(args[0], null).length() <= 0))
            return null;
        SqlDate date;
        // A SqlDate is used directly; anything else is converted.
        if ((args[0] instanceof SqlDate)) {
            date = (SqlDate) args[0];
        } else
            date = Converters.asDate(args[0], null);

        // The month is treated as 1-based: 3 gives index 2, March.
        return monthNames[(date.getMonth() - 1)];
    }
}
