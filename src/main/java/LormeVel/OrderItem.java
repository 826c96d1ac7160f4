/*
 * Holds one ORDER BY entry: the expression to sort on and its direction, both as given to the
 * constructor and both read-only.
 */
package LormeVel;

/**
 * An ORDER BY item: an expression and its direction.
 */
public class OrderItem {
    private final Expression expression;
    private final SortDirection direction;

    public OrderItem(Expression expression, SortDirection direction) {
        this.expression = expression;
        this.direction = direction;
    }

    public Expression getExpression() {
        return this.expression;
    }

    public SortDirection getDirection() {
        return this.direction;
    }
}
