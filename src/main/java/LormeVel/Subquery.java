/*
 * Wraps a query as an expression operand; its text is a fixed placeholder, not the query's SQL.
 */
package LormeVel;

/**
 * A query used as an operand.
 */
public class Subquery extends Expression {
    private final Query query;

    public Subquery(Query query) {
        this.query = query;
    }

    public Query getQuery() {
        return this.query;
    }

    @Override
    public String getText() {
        return "(subquery)";
    }
}
