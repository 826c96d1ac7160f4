/*
 * Averages the values of a JSON array argument, skipping nulls.
 */
package LormeVel;

import java.sql.Types;
import java.util.Vector;

public class JsonAvgFunction extends SqlFunction {
    public JsonAvgFunction() {
        super("JSON_AVG", Types.DOUBLE, 1, 2);
    }

    @Override
    public Object evaluate(EvalContext state, Object[] args) throws Exception {
        checkArgs(args);
        String[] dataArray = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            dataArray[i] = Converters.asString(arg, null);
        }
        // The arguments are converted to strings and their values gathered by JsonArrayHelper.
        Vector values = JsonArrayHelper.collectValues(dataArray);
        double result = 0.0D;
        int count = 0;
        for (Object objValue : values) {
            if (objValue == null)
                continue;
            // Only non-null values count, so [2, 4, null] gives 6 / 2 = 3.0.
            count++;
            String value = (String) objValue;
            try {
                result += Settings.toDouble(value, 0.0D);
            } catch (Exception ex) {
                // Any exception from the conversion becomes an error that names the offending
                // value.
                throw ExceptionFactory.formatError("The value {0} is not a numeric.", new Object[]{value});
            }
        }
        // All-null or empty input gives SQL null rather than dividing by zero.
        if (count == 0)
            return null;
        return result / count;
    }
}
