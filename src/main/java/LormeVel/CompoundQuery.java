/*
 * Keeps both queries and the set operator; its column list is the left query's, so the first query
 * names the result columns.
 */
package LormeVel;

/**
 * Two queries joined by a set operator (such as UNION).
 */
public class CompoundQuery extends Query {
    private final String operator;
    private final Query left;
    private final Query right;

    public CompoundQuery(Query left, String operator, Query right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Query getLeft() {
        return this.left;
    }

    public Query getRight() {
        return this.right;
    }

    /**
     * The right query's columns are never consulted here, even when they differ from the left
     * query's.
     */
    @Override
    public ExpressionList<ColumnRef> getColumns() {
        return this.left.getColumns();
    }
}
