package LormeVel;

/**
 * An DELETE of a table; a source query, when there is one, gives the rows it works on.
 */
public class DeleteStatement extends Statement {
    private final Query sourceQuery;

    public DeleteStatement(TableRef table, Query sourceQuery) {
        this.table = table;
        this.sourceQuery = sourceQuery;
    }

    public Query getSourceQuery() {
        return this.sourceQuery;
    }
}
