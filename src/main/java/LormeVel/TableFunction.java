package LormeVel;

/**
 * A table-valued function in a FROM clause.
 */
public class TableFunction {
    private final String name;
    private final ExpressionList<Expression> arguments;

    public TableFunction(String name, ExpressionList<Expression> arguments) {
        this.name = name;
        this.arguments = arguments;
    }
}
