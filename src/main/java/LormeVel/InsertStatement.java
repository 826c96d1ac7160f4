package LormeVel;

/**
 * An INSERT into a table; with a source query, the rows come from it.
 */
public class InsertStatement extends Statement {
    private final Query sourceQuery;
    private final ExpressionList<ColumnRef> columns;
    private final ExpressionList<Expression[]> rows;

    public InsertStatement(TableRef table, Query sourceQuery) {
        this.table = table;
        this.sourceQuery = sourceQuery;
        this.columns = new ExpressionList<ColumnRef>();
        this.rows = new ExpressionList<Expression[]>();
    }

    /**
     * INSERT INTO table (columns) VALUES rows; each column gets its value in the first row.
     */
    public InsertStatement(TableRef table, ExpressionList<ColumnRef> columns, ExpressionList<Expression[]> rows) {
        this.table = table;
        this.sourceQuery = null;
        this.columns = columns;
        this.rows = rows;
        for (int i = 0; i < columns.size() && !rows.isEmpty(); i++) {
            columns.get(i).setValue(rows.get(0)[i]);
        }
    }

    public ExpressionList<ColumnRef> getColumns() {
        return this.columns;
    }

    public ExpressionList<Expression[]> getRows() {
        return this.rows;
    }

    public Query getSourceQuery() {
        return this.sourceQuery;
    }
}
