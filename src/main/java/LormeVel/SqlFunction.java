package LormeVel;

import java.sql.Types;

/**
 * A scalar SQL function: its name, result type (java.sql.Types) and how many arguments it takes.
 */
public abstract class SqlFunction {
    protected final String name;
    protected final int resultType;
    protected final int minArgs;
    protected final int maxArgs;

    protected SqlFunction(String name, int resultType, int minArgs, int maxArgs) {
        this.name = name;
        this.resultType = resultType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public abstract Object evaluate(EvalContext state, Object[] args) throws Exception;

    /**
     * Refuses a number of arguments the function does not take.
     */
    protected void checkArgs(Object[] args) throws QueryException {
        if (args.length < this.minArgs || args.length > this.maxArgs) {
            throw ExceptionFactory.formatError("The function {0} takes {1} to {2} arguments, not {3}.",
                    this.name, this.minArgs, this.maxArgs, args.length);
        }
    }

    protected boolean isNull(Object value) {
        return value == null;
    }

    /**
     * The value in the function's result type.
     */
    protected Object toResult(double value) {
        if (this.resultType == Types.INTEGER) {
            return (int) value;
        }
        if (this.resultType == Types.BIGINT) {
            return (long) value;
        }
        return value;
    }

    protected SqlDate toDate(EvalContext ctx, Object value, SqlDate defaultValue) throws QueryException {
        return Converters.asDate(value, defaultValue);
    }
}
