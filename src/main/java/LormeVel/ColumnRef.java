package LormeVel;

/**
 * A select item or column reference: a name with an optional qualifier (the table name or
 * alias) and an optional alias.
 */
public abstract class ColumnRef extends Expression {
    private final Expression qualifier;
    private final String name;
    private final String alias;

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
