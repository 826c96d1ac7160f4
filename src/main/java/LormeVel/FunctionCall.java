package LormeVel;

/**
 * A function (such as SUM or COUNT) over its arguments; in a select list it may have an alias.
 */
public class FunctionCall extends ColumnRef {
    private final ExpressionList<Expression> arguments = new ExpressionList<Expression>();

    public FunctionCall(String name, String alias, Expression... arguments) {
        super(null, name, alias);
        for (Expression argument : arguments) {
            this.arguments.add(argument);
        }
    }

    public ExpressionList<Expression> getArguments() {
        return this.arguments;
    }

    @Override
    public String getText() {
        StringBuilder text = new StringBuilder(getName()).append('(');
        for (int i = 0; i < this.arguments.size(); i++) {
            text.append(i > 0 ? ", " : "").append(this.arguments.get(i).getText());
        }
        return text.append(')').toString();
    }
}
