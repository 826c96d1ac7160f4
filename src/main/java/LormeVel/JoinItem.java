package LormeVel;

/**
 * A join to the table it names; that table's own join is the next one in the chain.
 */
public class JoinItem {
    private final JoinType joinType;
    private final TableRef table;
    private final Expression condition;
    private final ExpressionList<ColumnRef> using;
    private final boolean natural;

    public JoinItem(JoinType joinType, TableRef table, Expression condition, ExpressionList<ColumnRef> using, boolean natural) {
        this.joinType = joinType;
        this.table = table;
        this.condition = condition;
        this.using = using;
        this.natural = natural;
    }

    public JoinType getJoinType() {
        return this.joinType;
    }

    public TableRef getTable() {
        return this.table;
    }

    public Expression getCondition() {
        return this.condition;
    }

    public ExpressionList<ColumnRef> getUsing() {
        return this.using;
    }

    public boolean getNatural() {
        return this.natural;
    }
}
