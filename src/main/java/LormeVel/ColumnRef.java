package LormeVel;

/**
 * A select item or column reference: a name with an optional qualifier (the table name or
 * alias) and an optional alias.
 */
public abstract class ColumnRef extends Expression {
    private final Expression qualifier;
    private final String name;
    private final String alias;
    private Expression value;

    protected ColumnRef(String qualifier, String name, String alias) {
        this.qualifier = qualifier == null ? null : new PlainColumn(qualifier);
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return this.name;
    }

    public String getAlias() {
        return this.alias;
    }

    public boolean hasAlias() {
        return !Settings.isNullOrEmpty(this.alias);
    }

    /**
     * In the column list of an INSERT: the value the statement gives the column.
     */
    public void setValue(Expression value) {
        this.value = value;
    }

    public boolean isParameter() {
        return this.value instanceof Literal && ((Literal) this.value).isParameter();
    }

    public Expression getParameter() {
        return this.value;
    }

    /**
     * The constant value the INSERT gives the column; NULL for none.
     */
    public SqlValue getConstant() {
        return this.value == null ? new SqlValue(null, java.sql.Types.NULL) : this.value.getValue();
    }

    public Expression getQualifier() {
        return this.qualifier;
    }

    public String getQualifierName() {
        return this.qualifier == null ? null : this.qualifier.getText();
    }

    @Override
    public String getText() {
        return this.qualifier == null ? this.name : this.qualifier.getText() + "." + this.name;
    }
}
