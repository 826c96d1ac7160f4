/*
 * Joins two conditions with AND or OR. getText prints the pair fully parenthesised, so nested
 * combinations keep their grouping when they are rendered.
 */
package LormeVel;

/**
 * Two conditions joined with AND or OR.
 */
public class LogicalExpr extends Expression {
    private final Expression left;
    private final LogicalOperator operator;
    private final Expression right;

    public LogicalExpr(Expression left, LogicalOperator operator, Expression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Expression getLeft() {
        return this.left;
    }

    public LogicalOperator getOperator() {
        return this.operator;
    }

    public Expression getRight() {
        return this.right;
    }

    @Override
    public String getText() {
        // The enum constant name is upper-cased to form the keyword. With left "x", right "y" and
        // Or, the result is "(x OR y)". The outer parentheses make "a AND (b OR c)" print
        // unambiguously.
        return "(" + this.left.getText() + " " + this.operator.name().toUpperCase() + " " + this.right.getText() + ")";
    }
}
