/*
 * Holds a left operand, an operator and a right operand; getText joins the operands' texts with
 * the operator's symbol between them.
 */
package LormeVel;

/**
 * A comparison of two operands.
 */
public class ComparisonExpr extends Expression {
    private final Expression left;
    private final ComparisonOperator operator;
    private final Expression right;

    public ComparisonExpr(Expression left, ComparisonOperator operator, Expression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Expression getLeft() {
        return this.left;
    }

    public ComparisonOperator getOperator() {
        return this.operator;
    }

    public Expression getRight() {
        return this.right;
    }

    @Override
    public String getText() {
        // Adds no parentheses, so a nested operand appears exactly as its own getText gives it.
        return this.left.getText() + " " + this.operator.symbol + " " + this.right.getText();
    }
}
