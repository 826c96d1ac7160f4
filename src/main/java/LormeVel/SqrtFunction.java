/*
 * Returns the square root of its argument as a double, or null for a null argument.
 */
package LormeVel;

import java.sql.Types;

public class SqrtFunction extends SqlFunction {
    public SqrtFunction() {
        super("SQRT", Types.DOUBLE, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext state, Object[] args) throws Exception {
        checkArgs(args);
        if (isNull(args[0]))
            return null;
        // Math.sqrt yields NaN for a negative input before toResult sees it.
        return toResult(Math.sqrt(Converters.asDouble(args[0], 0.0D)));
    }
}
