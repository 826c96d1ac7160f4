package LormeVel;

/**
 * An UPDATE of a table; a source query, when there is one, gives the rows it works on.
 */
public class UpdateStatement extends Statement {
    private final Query sourceQuery;

    public UpdateStatement(TableRef table, Query sourceQuery) {
        this.table = table;
        this.sourceQuery = sourceQuery;
    }

    public Query getSourceQuery() {
        return this.sourceQuery;
    }
}
