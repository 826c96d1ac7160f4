/*
 * Negates a single condition and prints it with NOT in front.
 */
package LormeVel;

/**
 * NOT of a condition.
 */
public class NotExpr extends Expression {
    private final Expression operand;

    public NotExpr(Expression operand) {
        this.operand = operand;
    }

    public Expression getOperand() {
        return this.operand;
    }

    @Override
    public String getText() {
        // No parentheses are added here. Grouping relies on the operand's own text, such as the
        // parentheses LogicalExpr prints.
        return "NOT " + this.operand.getText();
    }
}
