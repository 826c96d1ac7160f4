/*
 * Holds "left IN (query)" or "left NOT IN (query)". The comparison operator says which one it is,
 * and getText builds a short readable form.
 */
package LormeVel;

/**
 * left IN (query) or left NOT IN (query).
 */
public class InSubqueryExpr extends Expression {
    private final Expression left;
    private final ComparisonOperator operator;
    private final Query query;

    public InSubqueryExpr(Expression left, ComparisonOperator operator, Query query) {
        this.left = left;
        this.operator = operator;
        this.query = query;
    }

    public Expression getLeft() {
        return this.left;
    }

    public ComparisonOperator getOperator() {
        return this.operator;
    }

    public Query getQuery() {
        return this.query;
    }

    @Override
    public String getText() {
        // The query's SQL is not rendered. It shows only as "(subquery)" after the operator's
        // symbol, so this text cannot be run as a statement.
        return this.left.getText() + " " + this.operator.symbol + " (subquery)";
    }
}
