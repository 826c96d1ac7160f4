package LormeVel;

/**
 * An INSERT into a table; with a source query, the rows come from it.
 */
public class InsertStatement extends Statement {
    private final Query sourceQuery;

    public InsertStatement(TableRef table, Query sourceQuery) {
        this.table = table;
        this.sourceQuery = sourceQuery;
    }

    public Query getSourceQuery() {
        return this.sourceQuery;
    }
}
