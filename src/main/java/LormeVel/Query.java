package LormeVel;

/**
 * A statement that gives rows: a SELECT or a compound of queries.
 */
public abstract class Query extends Statement {
    /**
     * The select items; those of the first query of a compound.
     */
    public abstract ExpressionList<ColumnRef> getColumns();
}
