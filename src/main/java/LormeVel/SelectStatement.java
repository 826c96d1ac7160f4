package LormeVel;

/**
 * A SELECT: its columns from the FROM table (with the joins hanging off it), WHERE, GROUP BY,
 * HAVING, ORDER BY, DISTINCT, LIMIT and OFFSET (0 for none).
 */
public class SelectStatement extends Query {
    private ExpressionList<ColumnRef> columns = new ExpressionList<ColumnRef>();
    private Expression where;
    private final ExpressionList<Expression> groupBy = new ExpressionList<Expression>();
    private Expression having;
    private final ExpressionList<OrderItem> orderBy = new ExpressionList<OrderItem>();
    private boolean distinct;
    private int limit;
    private int offset;

    public SelectStatement(TableRef table) {
        this.table = table;
    }

    @Override
    public ExpressionList<ColumnRef> getColumns() {
        return this.columns;
    }

    public void setColumns(ExpressionList<ColumnRef> columns) {
        this.columns = columns;
    }

    public Expression getWhere() {
        return this.where;
    }

    public void setWhere(Expression where) {
        this.where = where;
    }

    public ExpressionList<Expression> getGroupBy() {
        return this.groupBy;
    }

    public Expression getHaving() {
        return this.having;
    }

    public void setHaving(Expression having) {
        this.having = having;
    }

    public ExpressionList<OrderItem> getOrderBy() {
        return this.orderBy;
    }

    public boolean isDistinct() {
        return this.distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public int getLimit() {
        return this.limit;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setLimit(int limit, int offset) {
        this.limit = limit;
        this.offset = offset;
    }

    /**
     * The table of the FROM clause or its joins that has the given alias or, without one, name.
     */
    public TableRef findTable(String qualifier) {
        for (TableRef t = this.table; t != null; t = t.getJoin() == null ? null : t.getJoin().getTable()) {
            if (Settings.equalsIgnoreCase(Settings.firstNonEmpty(t.getAlias(), t.getName()), qualifier)) {
                return t;
            }
        }
        return null;
    }
}
